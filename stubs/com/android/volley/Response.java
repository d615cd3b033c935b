// Stand-in for the maker's Volley fork, which no registry serves: the listener interfaces only.
package com.android.volley;

public class Response<T> {

    /** Called with the parsed result of a request that got a 2xx answer. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Called when a request fails: a non-2xx code, a timeout or any other network error. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    private Response() {
    }
}
