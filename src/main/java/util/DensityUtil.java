/*
 * Static helpers for app identity: the app key and manifest flags come through ChannelInfo, the
 * version code and name from the PackageManager, plus a switch for Volley's debug logging.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.VolleyLog;

import app.core.UserAppHelper;

/**
 * 应用信息
 */
public class DensityUtil {

    public static String getAppKey(Context context) {
        return ChannelKeyProvider.getInstance().getChannelKey(context);
    }

    /**
     * The version code of the app, as text.
     */
    public static String getAppVersion() {
        PackageInfo info = packageInfo(UserAppHelper.getApplication());
        // Uses the integer versionCode, so a code of 42 gives "42"; "" when the package can't be
        // found.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A package without a versionName also gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A flag is a manifest meta-data entry set to true.
     */
    public static boolean hasFlag(Context context, String flag) {
        // The meta value goes through toString, so a boolean true entry and the string "true" both
        // count; "TRUE" does not.
        return "true".equals(ChannelInfo.getInstance().getMeta(flag));
    }

    public static void setNetworkDebug(boolean enabled) {
        // A static flag of the Volley library, so it affects every request queue in the process.
        VolleyLog.DEBUG = enabled;
    }
}
