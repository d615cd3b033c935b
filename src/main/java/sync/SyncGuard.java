package sync;

import android.content.Context;

import com.common.common.utils.DeviceUtils;

/**
 * A launch waits for the online params only while there is a network to fetch them over.
 */
public class SyncGuard {

    public static boolean isSyncAllowed(Context context) {
        // Only "NONE" means offline, the same test as NetworkInfo.getNetworkStatus.
        return !"NONE".equals(DeviceUtils.getNetworkType(context));
    }
}
