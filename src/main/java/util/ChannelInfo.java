/*
 * Holds the manifest meta-data bundle and the resolved channel, both filled by init. Before init,
 * or when the app has no meta-data, every getter returns "" because the bundle starts empty.
 */
package util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.core.AppConfig;

/**
 * 渠道信息. The channel code and flags come from the app's manifest meta-data. The channel is the
 * store the app was installed from (AppConfig's table), else the channel code.
 */
public class ChannelInfo {
    private static final ChannelInfo instance = new ChannelInfo();
    private Bundle metaData = new Bundle();
    private String channel = "";

    public static ChannelInfo getInstance() {
        return instance;
    }

    public void init(Application app) {
        try {
            // GET_META_DATA is needed, or info.metaData comes back null.
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                metaData = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            NdLog.info("COM-ChannelInfo", "no meta-data");
        }
        // The channel code is read only after the bundle is loaded; the installer package can then
        // override it.
        channel = getChannelCode();
        String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
        // storeAppPackages and channelNames are matched by index; the loop does not stop at a hit,
        // so with duplicate entries the last match wins.
        for (int i = 0; i < AppConfig.storeAppPackages.length; i++) {
            if (AppConfig.storeAppPackages[i].equals(installer)) {
                channel = AppConfig.channelNames[i];
            }
        }
    }

    private String meta(String key) {
        Object value = metaData.get(key);
        // Any value type is turned into text, so an integer entry 5 gives "5", and a missing key
        // gives "".
        return value == null ? "" : value.toString();
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelCode() {
        return meta("UMENG_CHANNEL");
    }

    public String getChannelFlag() {
        return meta("CHANNEL_FLAG");
    }

    public String getChannelFlag2() {
        return meta("CHANNEL_FLAG2");
    }

    public String getChannelCountry() {
        return meta("CHANNEL_COUNTRY");
    }

    public String getChannelAzb() {
        return meta("CHANNEL_AZB");
    }

    public String getChannelAb() {
        return meta("CHANNEL_AB");
    }

    public String getChannelGroup() {
        return meta("CHANNEL_GROUP");
    }

    /**
     * Package-private so ChannelKeyProvider and DensityUtil can read arbitrary keys.
     */
    String getMeta(String key) {
        return meta(key);
    }
}
