/*
 * Lazily made singleton that turns the device network type into a numeric status.
 */
package network;

import android.content.Context;

import com.common.common.utils.DeviceUtils;

public class NetworkInfo {

    private static NetworkInfo instance;

    private NetworkInfo() {
    }

    /**
     * synchronized so two threads calling at once get the same instance.
     */
    public static synchronized NetworkInfo getInstance() {
        if (instance == null) {
            instance = new NetworkInfo();
        }
        return instance;
    }

    /**
     * 0 when there is no network, 1 otherwise.
     */
    public int getNetworkStatus(Context context) {
        // Only the exact string "NONE" gives 0; any other string, including an empty one, gives 1.
        return "NONE".equals(DeviceUtils.getNetworkType(context)) ? 0 : 1;
    }
}
