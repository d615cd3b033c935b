/*
 * Static readers of device facts and identifiers, grouped into nested classes. Each reader takes
 * the Application from UserAppHelper, and InfoProvider simply returns
 * DeviceUtils.getFullDeviceInfo.
 */
package com.common.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.core.UserAppHelper;

/**
 * Reads the device's facts and identifiers. An identifier that the system refuses (no permission)
 * is null.
 */
public class DeviceInfo {

    public static class InfoProvider {
        public static String getInfo() {
            return DeviceUtils.getFullDeviceInfo();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static class Identifiers {

        private static TelephonyManager telephony() {
            // Looked up on every call, so UserAppHelper must already hold the Application.
            return (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        }

        public static String getImei() {
            return telephony().getImei();
        }

        public static String getSubscriberId() {
            // A SecurityException from a missing phone permission becomes null.
            try {
                return telephony().getSubscriberId();
            } catch (SecurityException e) {
                return null;
            }
        }

        public static String getPhoneNumber() {
            try {
                return telephony().getLine1Number();
            } catch (SecurityException e) {
                return null;
            }
        }

        public static String getSerialNumber() {
            try {
                // Build.getSerial throws SecurityException without phone-state privileges, and in
                // that case the Build.SERIAL field is read instead.
                return Build.getSerial();
            } catch (SecurityException e) {
                return getBuildSerial();
            }
        }

        public static String getBuildSerial() {
            return Build.SERIAL;
        }

        public static String getDeviceName() {
            // Reads the user-visible device name from Settings.Global, which is null when the
            // setting is unset.
            return Settings.Global.getString(UserAppHelper.getApplication().getContentResolver(), Settings.Global.DEVICE_NAME);
        }

        public static String getSystemId() {
            return Build.ID;
        }
    }

    @SuppressLint("HardwareIds")
    public static class AndroidIdReader {
        public static String getAndroidId() {
            // On Android 8 and later, ANDROID_ID differs per app signing key and per user.
            return Settings.Secure.getString(UserAppHelper.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
