// Stand-in for the maker's Volley fork, which no registry serves: how long to wait and how often to retry.
package com.android.volley;

public interface RetryPolicy {

    /** The connect and read timeout of the next attempt, in milliseconds. */
    int getCurrentTimeout();

    /** How many retries have been made so far. */
    int getCurrentRetryCount();

    /** Prepares one more attempt, or throws the error when no retry is left. */
    void retry(VolleyError error) throws VolleyError;
}
