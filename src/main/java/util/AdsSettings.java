/*
 * Typed get and set pairs over one private SharedPreferences file, "DBT_ADS_SETTINGS", looked up
 * from the passed context on each call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置: the SDK's SharedPreferences store.
 */
public class AdsSettings {
    private static final AdsSettings instance = new AdsSettings();

    public static AdsSettings getInstance() {
        return instance;
    }

    /**
     * Android caches the store per name, so repeated lookups return the same object.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("DBT_ADS_SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored with another type throws ClassCastException; def is returned only when
     * the key is absent.
     */
    public int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public void setInt(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // sees the value even before it is saved.
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
