// Stand-in for the maker's Volley fork, which no registry serves: the hook that is told about each request.
package com.android.volley;

public interface RequestIntercepter {

    boolean isRequestOnIntercept(String url, String label);

    void networkOnStart(String url, String params, String label);

    void networkOnSuccess(String url, String label, int reqId, String data);

    void networkOnCodeFail(String url, String data, String label, String params, int reqId, String msg);

    void networkOnFail(String url, String params, String label, int reqId, String msg);

    void networkOnTimeoutFail(String url, String params, String label, int reqId, String msg);

    boolean isNetworkReachable();
}
