/*
 * Gates android.util.Log calls on a debug flag. init sets the flag from AppConfig.debugMode or the
 * app's debuggable flag, and isDebug also checks AppConfig.debugMode on every call, so turning
 * that on after init still enables output.
 */
package util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.core.AppConfig;

/**
 * 日志工具. Messages are written only while debug is on: the app is debuggable or
 * AppConfig.debugMode is set.
 */
public class NdLog {
    private static boolean debug = false;

    public static void init(Application app) {
        debug = AppConfig.debugMode || (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug || AppConfig.debugMode;
    }

    public static void info(String msg) {
        info("COM-NdLog", msg);
    }

    public static void info(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    /**
     * logInfo and logDebug forward to info and debug with the same gating.
     */
    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        if (isDebug()) {
            Log.w(tag, msg);
        }
    }
}
