/*
 * Lazily created singleton that gathers device facts for statistics. getDeviceInfo puts the build
 * manufacturer, brand, model, OS release and the carrier into a fresh map, and getNetworkType asks
 * DeviceUtils using the stored context.
 */
package com.common.newstatistic;

import android.content.Context;
import android.os.Build;

import com.common.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoProvider {

    private static DeviceInfoProvider instance;

    private final Context context;

    private DeviceInfoProvider(Context context) {
        this.context = context;
    }

    public static synchronized DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            // Stores the application context when there is one, so the singleton holds no
            // Activity; otherwise it stores the passed context, which may be null. Contexts passed
            // on later calls are ignored.
            Context appContext = context != null ? context.getApplicationContext() : null;
            instance = new DeviceInfoProvider(appContext != null ? appContext : context);
        }
        return instance;
    }

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("_mfr", Build.MANUFACTURER);
        info.put("_brand", Build.BRAND);
        info.put("_dev_model", Build.MODEL);
        info.put("_os_ver", Build.VERSION.RELEASE);
        info.put("_carrier", DeviceUtils.getCarrier());
        return info;
    }

    public String getNetworkType() {
        return DeviceUtils.getNetworkType(context);
    }
}
