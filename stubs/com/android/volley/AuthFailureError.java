// Stand-in for the maker's Volley fork, which no registry serves: thrown while building a request.
package com.android.volley;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
