/*
 * Static entry points that forward each request elsewhere: online param lookups go to
 * OnlineConfigManager, events and errors go to EventReporter, and app settings go to
 * ConstantReader, AdsSettings and UserDayCounter.
 */
package com.common.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.core.ConstantReader;
import app.core.UserAppHelper;
import online.torranor.OnlineConfigManager;
import stats.EventReporter;
import util.AdsSettings;
import util.DensityUtil;
import util.NdLog;
import util.UserDayCounter;

/**
 * 通用接口: online params, events, errors and app info.
 */
public class CommonUtil {

    public static String getOnlineConfigParams(String key) {
        return OnlineConfigManager.getConfigValue(key);
    }

    public static void onEvent(String id, String label) {
        EventReporter.getInstance().reportEvent(UserAppHelper.getApplication(), id, label);
    }

    public static void onNewEvent(String name) {
        // Sends the event with a fresh, empty param map.
        EventReporter.reportEvent(name, new HashMap<String, Object>(), 1);
    }

    /**
     * Writes the message to the log and also reports it as an "app_error" event whose only param,
     * "msg", holds the message.
     */
    public static void reportError(Context context, String message) {
        NdLog.info("COM-CommonUtil", "reportError:" + message);
        Map<String, Object> map = new HashMap<>();
        map.put("msg", message);
        EventReporter.reportEvent("app_error", map, 1);
    }

    public static String getAdzConfigAppId() {
        // Returns "" when the app sets no ADZ_APPID.
        return ConstantReader.getAdsString("ADZ_APPID", "");
    }

    /**
     * The version the app had when it was first started, stored on the first call.
     */
    public static String getInstallVersion(Context context) {
        // For example, a first run on 1.2.0 stores "1.2.0", and after an upgrade to 1.3.0 this
        // still returns "1.2.0"; an empty stored value counts as unset, so the version is read
        // again.
        String version = AdsSettings.getInstance().getString(context, "DBT_INSTALL_VERSION", "");
        if (version.isEmpty()) {
            version = DensityUtil.getVersionName(context);
            AdsSettings.getInstance().setString(context, "DBT_INSTALL_VERSION", version);
        }
        return version;
    }

    public static int getLauncherDays(Context context) {
        return UserDayCounter.getInstance().getDayCount(context);
    }
}
