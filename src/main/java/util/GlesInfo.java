/*
 * Reads the supported OpenGL ES version from the ActivityManager's device configuration.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import app.core.UserAppHelper;

/**
 * The OpenGL ES version the device supports, such as "3.0".
 */
public class GlesInfo {

    public static String getGlesType(Activity activity) {
        // A null activity falls back to the application context; either can reach the system
        // service.
        Context context = activity != null ? activity : UserAppHelper.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().getGlEsVersion();
    }
}
