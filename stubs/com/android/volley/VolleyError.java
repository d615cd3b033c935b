// Stand-in for the maker's Volley fork, which no registry serves: the base error of a failed request.
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
