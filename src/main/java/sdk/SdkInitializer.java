/*
 * Starts the parts in a fixed order: lifecycle tracking first, then the statistics pre-init, then
 * the online params manager, and the statistics SDK is initialised formally only after the params
 * refresh has been started.
 */
package sdk;

import android.app.Application;

import com.android.volley.VolleySingleton;
import com.common.common.net.UrlConfig;

import online.torranor.OnlineConfigManager;
import statistic.StatisticHelper;
import util.ActivityTracker;

/**
 * Starts the SDK's parts: activity tracking, the statistics SDK and the online params.
 */
public class SdkInitializer {

    public static void init(Application app) {
        ActivityTracker.getInstance(app);
        StatisticHelper.preInit(app);
        OnlineConfigManager manager = OnlineConfigManager.init(app, VolleySingleton.getInstance(app).getRequestQueue());
        // The base URL from the "remotecfg" host is set before refresh() is called.
        OnlineConfigManager.setBaseUrlStatic(manager, UrlConfig.getInstance().getHost("remotecfg"));
        manager.refresh();
        StatisticHelper.initSdkFormally(app);
    }
}
