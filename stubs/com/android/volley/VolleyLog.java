// Stand-in for the maker's Volley fork, which no registry serves: logging of unexpected states.
package com.android.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {

    public static final String TAG = "Volley";

    /** When set, each request is logged. */
    public static boolean DEBUG = false;

    private VolleyLog() {
    }

    /**
     * Logs with Log.e and no caller details; Volley's wtf uses Log.wtf.
     */
    public static void wtf(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }
}
