// Stand-in for the maker's Volley fork, which no registry serves: the base error of a failed request.
package com.android.volley;

public class VolleyError extends Exception {

    /** The HTTP status code of the answer, or 0 when no answer arrived. */
    public final int statusCode;

    public VolleyError() {
        statusCode = 0;
    }

    public VolleyError(String message) {
        super(message);
        statusCode = 0;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        statusCode = 0;
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        statusCode = 0;
    }

    public VolleyError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
