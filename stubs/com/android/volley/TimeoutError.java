// Stand-in for the maker's Volley fork, which no registry serves: a connect or read timeout.
package com.android.volley;

public class TimeoutError extends VolleyError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
