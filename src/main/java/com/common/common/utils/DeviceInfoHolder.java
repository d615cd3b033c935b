/*
 * Holds one lazily created instance whose getDeviceInfo forwards to
 * DeviceInfo.InfoProvider.getInfo.
 */
package com.common.common.utils;

public class DeviceInfoHolder {
    private static volatile DeviceInfoHolder instance;

    private DeviceInfoHolder() {}

    public static DeviceInfoHolder getInstance() {
        // Double-checked locking on the volatile field creates the instance at most once across
        // threads.
        if (instance == null) {
            synchronized (DeviceInfoHolder.class) {
                if (instance == null) {
                    instance = new DeviceInfoHolder();
                }
            }
        }
        return instance;
    }

    public String getDeviceInfo() {
        return DeviceInfo.InfoProvider.getInfo();
    }
}
