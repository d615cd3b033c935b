// Stand-in for the maker's Volley fork, which no registry serves: the app-wide request queue and
// the place where the request intercepter is registered.
package com.android.volley;

import android.content.Context;

public class VolleySingleton {

    private static volatile VolleySingleton instance;
    private static volatile RequestIntercepter intercepter;

    private final RequestQueue requestQueue = new RequestQueue();

    private VolleySingleton() {
    }

    public static VolleySingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleySingleton.class) {
                if (instance == null) {
                    instance = new VolleySingleton();
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    static RequestIntercepter getIntercepter() {
        return intercepter;
    }

    /**
     * The stand-in does not apply the framework's body encryption, so the settings are not kept
     * and requests go out exactly as the Request builds them.
     */
    public static void initEncryptionData(String appId, String key, String publicKey) {
    }
}
