package util;

import android.content.Context;

/**
 * The version a request for online params was made with: the app's version code.
 */
public class RequestVersionProvider {
    private static final RequestVersionProvider instance = new RequestVersionProvider();

    public static RequestVersionProvider getInstance() {
        return instance;
    }

    /**
     * Every context gets the same value, from DensityUtil.getAppVersion().
     */
    public String getRequestVersion(Context context) {
        return DensityUtil.getAppVersion();
    }
}
