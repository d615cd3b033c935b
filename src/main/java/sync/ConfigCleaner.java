package sync;

import app.core.UserAppHelper;

/**
 * Removes the online params of the old store ("onlineSp"), replaced by "onlineSp2".
 */
public class ConfigCleaner {
    private static final ConfigCleaner instance = new ConfigCleaner();

    public static ConfigCleaner getInstance() {
        return instance;
    }

    public void clearLocalConfig() {
        // deleteSharedPreferences needs API 24; "onlineSp2" is not touched.
        UserAppHelper.getApplication().deleteSharedPreferences("onlineSp");
    }
}
