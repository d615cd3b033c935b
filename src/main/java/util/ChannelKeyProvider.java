/*
 * Singleton reading the UMENG_APPKEY meta-data through ChannelInfo, so it returns "" until
 * ChannelInfo.init has loaded the bundle.
 */
package util;

import android.content.Context;

/**
 * 渠道键: the app's UMENG_APPKEY meta-data, read through ChannelInfo.
 */
public class ChannelKeyProvider {
    private static final ChannelKeyProvider instance = new ChannelKeyProvider();

    public static ChannelKeyProvider getInstance() {
        return instance;
    }

    public String getChannelKey(Context context) {
        return ChannelInfo.getInstance().getMeta("UMENG_APPKEY");
    }
}
