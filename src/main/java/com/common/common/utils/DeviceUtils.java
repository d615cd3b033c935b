/*
 * Collects device, OS, locale, memory, CPU and network facts, mostly from Build constants, system
 * services, getprop and /sys reads. Identifier getters first call initDeviceInfo, and the IMEI and
 * MAC getters also check Privacy.PrivacyGuard.isRestricted before reading, returning "" when
 * restricted. Several results are cached in static fields for the process lifetime: total memory,
 * CPU count, IMEI and MAC. getDeviceId also persists its result in AdsSettings under DBT_DEVICEID
 * so later runs reuse it. The online country code is persisted after one network lookup, and
 * callers receive it through a listener.
 */
package com.common.common.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.Channel;
import com.common.common.CommonUtil;

import app.core.UserAppHelper;

import util.AdsSettings;
import util.ChannelInfo;
import util.NdLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Zero means not yet read; getTotalMemory stores the total RAM in bytes here after its first
     * nonzero reading.
     */
    private static long cachedTotalMemory = 0;
    /**
     * Zero means not yet computed; once getCpuCount fills it, the value is at least 1 because the
     * count falls back to 1.
     */
    private static int cachedCpuCount = 0;

    private static String cachedValue = "";
    /**
     * Null means not read yet; once set, even to "", getImei returns it without reading again.
     */
    private static String cachedImei;
    /**
     * Null means not read yet; getMacAddress sets it to a non-null value on its first call and
     * reuses it afterwards.
     */
    private static String cachedMacAddress = null;

    public interface OnCountryCodeListener {
        void onResult(String country);
    }

    /**
     * Answers from the persisted online_iso_country_code when it is non-empty, calling the
     * listener synchronously; otherwise the listener is called later by the network lookup, with
     * "" on failure.
     */
    public static void getOnlineCountryCode(OnCountryCodeListener listener) {
        NdLog.info("COM-DevicesUtils", "getOnlineOsCountryCode");
        String onlineCountryCode = AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "online_iso_country_code", "");
        if (onlineCountryCode.equals("")) {
            fetchOnlineCountryCode(listener);
        } else {
            listener.onResult(onlineCountryCode);
        }
    }

    @Deprecated
    public static String getLanguage2(Context context) {
        // Language code of getLocale, for example "en".
        return getLocale(context).getLanguage();
    }

    public static boolean isRooted() {
        String channel = ChannelInfo.getInstance().getChannel();
        // One channel skips the check entirely and always reports not rooted.
        if (Channel.OPPO.equals(channel)) {
            return false;
        }
        // Checks each directory in turn for an su binary; the first hit returns true, and after
        // all five miss, or on any exception, the result is false.
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        int i = 0;
        while (true) {
            String path = paths[i];
            try {
                if (new File(path + "su").exists()) {
                    return true;
                }
                i++;
                if (i >= 5) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static void initDeviceInfo() {
        // Identifier getters call this before reading, so Privacy.PrivacyGuard is initialised
        // first; it runs again on every such call.
        Privacy.PrivacyGuard.init();
    }

    /**
     * Counts entries named cpu followed by exactly one digit, so cpu0 to cpu9 count but cpu10 does
     * not; returns 0 when the directory cannot be listed.
     */
    private static int countCpuDirs(String cpuDir) {
        File dir = new File(cpuDir);
        FileFilter cpuFilter = new FileFilter() {
            public boolean accept(File file) {
                return Pattern.matches("cpu[0-9]", file.getName());
            }
        };
        File[] cpuDirs = dir.listFiles(cpuFilter);
        return cpuDirs == null ? 0 : cpuDirs.length;
    }

    public static String getBuildInfo() {
        return Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.MODEL;
    }

    public static String getSerialNumber() {
        initDeviceInfo();
        return DeviceInfo.Identifiers.getSerialNumber();
    }

    public static boolean isLargeScreen(Context context) {
        // The masked size class is compared as an ordered value, so large and xlarge layouts both
        // count.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getTimeZoneName(Context context) {
        String timeZoneInfo;
        try {
            // Short, non-daylight display name of the default zone; a fixed offset string is used
            // if the lookup throws AssertionError.
            timeZoneInfo = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (AssertionError e) {
            e.printStackTrace();
            timeZoneInfo = "GMT+08:00";
        }
        return timeZoneInfo;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi.availMem;
    }

    public static boolean isLowRam(Context context) {
        long totalMemory = getTotalMemory(context);
        // A total of 0 means unknown and is not treated as low; otherwise at most 1073741824 bytes
        // (1 GiB) counts as low, so 1073741824 gives true and 1073741825 gives false.
        return totalMemory > 0 && totalMemory <= 1073741824;
    }

    public static String getSubscriberId() {
        initDeviceInfo();
        return DeviceInfo.Identifiers.getSubscriberId();
    }

    public static void clearCache(Context context) {
        // Resets only cachedValue; the IMEI, MAC, memory and CPU caches keep their values.
        cachedValue = "";
    }

    public static String getPhoneNo(Context context) {
        return DeviceInfo.Identifiers.getPhoneNumber();
    }

    public static String getImei() {
        initDeviceInfo();
        // The first call decides the cached value: a restricted privacy state, a thrown exception
        // or a null reading all cache "", and later calls return that without reading again even
        // if the restriction changes.
        if (null == cachedImei) {
            String imei = "";
            if (!Privacy.PrivacyGuard.isRestricted()) {
                try {
                    imei = DeviceInfo.Identifiers.getImei();
                } catch (Exception e) {
                }
                if (imei != null) {
                    cachedImei = imei;
                } else {
                    cachedImei = "";
                }
            } else {
                cachedImei = "";
            }
        }
        return cachedImei;
    }

    public static String getMacAddress(Context context) {
        // The cache is marked filled before reading, so the MAC is looked up at most once per
        // process; a null context falls back to the application, and a null reading is stored as
        // "".
        if (cachedMacAddress == null) {
            cachedMacAddress = "";
            if (!Privacy.PrivacyGuard.isRestricted()) {
                if (context == null) {
                    context = UserAppHelper.getApplication();
                }
                if (context != null) {
                    NdLog.info("test, doInitAppInMainProcess getLocalMacAddress end");
                    cachedMacAddress = MacAddressUtils.getMacAddress(context);
                }
            }
            if (cachedMacAddress == null) {
                cachedMacAddress = "";
            }
        }
        return cachedMacAddress;
    }

    @Deprecated
    public static String getLocaleString(Context context) {
        return getLocale(context).toString();
    }

    public static String getCpuAbi() {
        String cpuAbi = "unKnow";
        try {
            // Runs getprop and takes its first output line as the ABI; an IOException keeps the
            // "unKnow" default.
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                cpuAbi = reader.readLine();
            } finally {
                // The process is destroyed after the read whether or not reading succeeded.
                process.destroy();
            }
            NdLog.info("COM-DevicesUtils", "cpu abi 为 " + cpuAbi);
        } catch (IOException e) {
            NdLog.info("COM-DevicesUtils", "获取 cpu abi 失败，返回 unKnow");
        }
        return cpuAbi;
    }

    public static String getChineseVariant(Context context) {
        // Returns "" for any language type other than the two Chinese variants.
        switch (LocaleUtils.getInstance().getLanguageType(context)) {
            case LocaleUtils.SIMPLIFIED_CHINESE:
                return "zh_CN";
            case LocaleUtils.TRADITIONAL_CHINESE:
                return "zh_TW";
            default:
                return "";
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getCarrierInfoSummary() {
        String carrier;
        String imsi = getSubscriberId();
        // Maps a few fixed five-digit subscriber-id prefixes to an operator name, leaving SP empty
        // for any other or empty id.
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                carrier = "China Mobile";
            } else if (imsi.startsWith("46001")) {
                carrier = "China Unicom";
            } else if (imsi.startsWith("46003")) {
                carrier = "China Telecom";
            } else {
                carrier = "";
            }
        } else {
            carrier = "";
        }
        // Builds one comma-separated key:value line from Build fields, the ABI list, the operator
        // name, the app language and the large-screen flag; the placeholder order must match the
        // argument order.
        return String.format(Locale.ENGLISH,
                "MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s,INCREMENTAL:%s,SP:%s,LANG:%s,TABLET:%b",
                Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT, Build.DISPLAY, Build.HARDWARE, getSupportedAbis(),
                Build.DEVICE, Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST, Build.getRadioVersion(), Build.TAGS, Build.TIME, Build.TYPE,
                Build.USER, Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, carrier, LocaleUtils.getInstance().getLanguage(UserAppHelper.getApplication()), isLargeScreen(UserAppHelper.getApplication()));
    }

    // Reads a range such as "0-7" and returns the number of CPUs it covers, or 0.
    private static int readCpuRangeCount(String rangeFilePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(rangeFilePath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String range = bufferedReader.readLine();
            bufferedReader.close();
            // Accepts only ranges starting at 0, such as "0-7", which gives 7 + 1 = 8; a single
            // value like "0" or a range like "4-7" yields 0, so the caller tries its next source.
            if (null != range && range.matches("0-[\\d]+$")) {
                return Integer.parseInt(range.substring(2)) + 1;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getOsVersion() {
        // For example SDK level 30 with release "11" yields "30,11".
        return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    }

    public static String getDeviceId(boolean canThrow) {
        initDeviceInfo();

        String deviceId;

        // Lookup order is the in-memory id, then the persisted DBT_DEVICEID, then a value derived
        // from the IMEI or serial; each later source is consulted only when the earlier one is
        // empty.
        deviceId = UserAppHelper.deviceId;
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "DBT_DEVICEID", "");
        if (!TextUtils.isEmpty(deviceId)) {
            // Promotes the persisted id into memory so later calls return at the first check.
            UserAppHelper.deviceId = deviceId;
            return deviceId;
        }

        String imei = getImei();
        try {
            if (TextUtils.isEmpty(imei) && canThrow) {
                throw new AppRuntimeException("错误：不支持的设备");
            }

            if (!TextUtils.isEmpty(imei) && !"9774d56d682e549c".equals(imei)) {
                // A name-based UUID of the IMEI bytes, so the same IMEI always yields the same id;
                // one fixed IMEI value is kept off this path.
                deviceId = UUID.nameUUIDFromBytes(imei.getBytes("UTF-8")).toString();
            } else if (ContextCompat.checkSelfPermission(UserAppHelper.getApplication(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceId = UUID.randomUUID().toString();
            } else {
                String serial = getSerialNumber();
                if (!TextUtils.isEmpty(serial)) {
                    // A usable serial is used as is; "0" or one starting with "000", such as
                    // "0001", is turned into a name-based UUID instead.
                    if (!"0".equals(serial) && !serial.startsWith("000")) {
                        deviceId = serial;
                    } else {
                        deviceId = UUID.nameUUIDFromBytes(serial.getBytes("UTF-8")).toString();
                    }
                } else {
                    deviceId = UUID.randomUUID().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When every source left the id empty, canThrow shows a fatal error and keeps it empty,
        // while the loose variant falls back to a random UUID; either way the result is stored
        // below.
        if (TextUtils.isEmpty(deviceId)) {
            if (canThrow) {
                UserAppHelper.showFatalError(UserAppHelper.getApplication(), "错误：不支持的设备");
            } else {
                deviceId = UUID.randomUUID().toString();
            }
        }

        UserAppHelper.deviceId = deviceId;

        // Persisting makes the id stable across restarts, a random one included.
        AdsSettings.getInstance().setString(UserAppHelper.getApplication(), "DBT_DEVICEID", deviceId);
        return deviceId;
    }

    public static String getDeviceName() {
        initDeviceInfo();
        return DeviceInfo.Identifiers.getDeviceName();
    }

    public static String getCachedValue() {
        return cachedValue;
    }

    @Deprecated
    public static Locale getLocale(Context context) {
        Locale locale;
        // From Android N the first entry of the default locale list is used, otherwise the JVM
        // default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static boolean isMemoryUnder3Gb(Context context) {
        // An unknown total of 0 also satisfies this, so below JELLY_BEAN the answer is always
        // true.
        return getTotalMemory(context) <= 3221225472L;
    }

    public static long getTotalMemory(Context context) {
        // Only a nonzero total is cached, so a zero reading is retried on the next call.
        if (0 != cachedTotalMemory) {
            return cachedTotalMemory;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
            cachedTotalMemory = mi.totalMem;
            return cachedTotalMemory;
        }
        // Below JELLY_BEAN no total is read, so 0 is returned and nothing is cached.
        NdLog.info("COM-DevicesUtils", "设备 total memory " + cachedTotalMemory);
        return 0;
    }

    @Deprecated
    public static String getPlaceholder() {
        initDeviceInfo();
        return "";
    }

    public static String getAndroidId() {
        initDeviceInfo();
        // Returns null, not "", while the privacy guard is restricted.
        return !Privacy.PrivacyGuard.isRestricted() ? DeviceInfo.AndroidIdReader.getAndroidId() : null;
    }

    private static void fetchOnlineCountryCode(final OnCountryCodeListener listener) {
        NdLog.info("COM-DevicesUtils", "getOnlineOsCountryCodeResponse");
        RequestQueue queue = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        // The host comes from UrlConfig under the key dads; the response is expected as JSON with
        // an isoCode field.
        String url = com.common.common.net.UrlConfig.getInstance().getHost("dads") + "/dbt/getMyArea.do?format=json";
        NdLog.info("COM-DevicesUtils", "getOnlineOsCountry URL = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                NdLog.info("COM-DevicesUtils", "onResponse：" + response);
                String country = "";
                try {
                    JSONObject result = new JSONObject(response);
                    // A malformed body or a missing isoCode leaves country as "", which is neither
                    // lowercased nor persisted but is still passed to the listener.
                    country = result.getString("isoCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(country)) {
                    country = country.toLowerCase();
                    // Persisting here lets getOnlineCountryCode answer from storage on later
                    // calls; for example "US" is stored and returned as "us".
                    AdsSettings.getInstance().setString(UserAppHelper.getApplication(), "online_iso_country_code", country);
                }
                listener.onResult(country);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NdLog.info("COM-DevicesUtils", "下载报错了");
                if (error != null) {
                    error.printStackTrace();
                }
                // Errors report "" so the caller still receives a callback.
                listener.onResult("");
            }
        }) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        queue.add(stringRequest);
    }

    public static int getCpuCount() {
        int cpuCount;
        if (0 != cachedCpuCount) {
            return cachedCpuCount;
        }
        // At or below GINGERBREAD_MR1 the count is fixed at 1 and not cached.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        try {
            // Tries the possible range, then the present range, then counting cpuN directories; a
            // zero from one source moves on to the next, and if all give zero the count becomes 1.
            cpuCount = readCpuRangeCount("/sys/devices/system/cpu/possible");
            if (cpuCount == 0) {
                cpuCount = readCpuRangeCount("/sys/devices/system/cpu/present");
            }
            if (cpuCount == 0) {
                cpuCount = countCpuDirs("/sys/devices/system/cpu/");
            }
        } catch (Exception e) {
            cpuCount = 0;
        }
        if (cpuCount == 0) {
            cpuCount = 1;
        }
        cachedCpuCount = cpuCount;
        NdLog.info("COM-DevicesUtils", "设备 cpu num " + cachedCpuCount);
        return cpuCount;
    }

    public static String md5Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte digestByte[] = digest.digest();
            StringBuilder hexStr = new StringBuilder();
            for (byte d : digestByte) {
                // Converts the signed byte to 0..255, so -1 becomes 255 ("ff"); values under 16
                // get a leading zero so each byte makes exactly two hex digits, so 10 becomes
                // "0a".
                int i = d < 0 ? d + 256 : d;
                if (i < 16) {
                    hexStr.append("0");
                }
                hexStr.append(Integer.toHexString(i));
            }
            return hexStr.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns "" if the digest cannot be created.
            return "";
        }
    }

    public static boolean isEmulator(Context context) {
        try {
            String imei = "";
            try {
                // Reads the IMEI directly rather than through getImei, so its cache is not used.
                imei = DeviceInfo.Identifiers.getImei();
            } catch (Exception e) {
            }
            String serial = DeviceInfo.Identifiers.getBuildSerial();
            // The checks run in order, and the first positive one reports its reason number and
            // returns true; a missing IMEI alone counts as an emulator.
            boolean imeiMissing = TextUtils.isEmpty(imei);
            if (imeiMissing) {
                CommonUtil.reportError(context, "测试到模拟器了,原因:1");
                return imeiMissing;
            }
            boolean check = "google_sdk".equals(Build.PRODUCT)
                    || "sdk".equals(Build.PRODUCT)
                    || "generic".equals(Build.BOARD)
                    || "goldfish".equals(Build.HARDWARE)
                    || "generic".equals(Build.VERSION.CODENAME)
                    || Build.MODEL.equals("sdk")
                    || Build.MODEL.contains("Android SDK built for x86");
            if (check) {
                String detail = String.format(Locale.ENGLISH,
                        "测试到模拟器了,原因:2 %s,%s,%s,%s,%s,%s,%s",
                        Build.PRODUCT, Build.BOARD, Build.BRAND, Build.DEVICE, Build.MODEL, Build.HARDWARE, Build.VERSION.CODENAME);
                CommonUtil.reportError(context, detail);
                return check;
            }
            // An attached debugger counts only when the app is not in its own debug mode.
            check = Debug.isDebuggerConnected() && !UserAppHelper.isDebugMode();
            if (check) {
                CommonUtil.reportError(context, "测试到模拟器了,原因:3");
                return check;
            }
            // The last check is a build serial equal to "Android", ignoring case.
            check = "Android".equalsIgnoreCase(serial);
            if (check) {
                CommonUtil.reportError(context, "测试到模拟器了,原因:5");
            }
            return check;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the checks is treated as an emulator.
            return true;
        }
    }

    public static boolean isMemoryAtMost(Context context, int memory) {
        // The multiplication is done in long, so memory 4 gives 4294967296 without int overflow;
        // an unknown total of 0 always passes.
        long limit = memory * 1073741824L;
        long totalMemory = getTotalMemory(context);
        return totalMemory <= limit;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceIdLoose() {
        return getDeviceId(false);
    }

    public static byte[] getAppSignature(Context context) {
        try {
            // Only the first signing certificate is returned; any failure, an empty signature
            // array included, gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSystemId() {
        initDeviceInfo();
        return DeviceInfo.Identifiers.getSystemId();
    }

    @Deprecated
    public static String getLanguageRegion(Context context) {
        String language = getLanguage2(context);
        int languageType = LocaleUtils.getInstance().getLanguageType(context);
        // Chinese becomes "tw" for the traditional type and "cn" otherwise; Spanish becomes "mx"
        // only for the Mexican type; any other language code is returned unchanged.
        if (language.equals(Locale.CHINESE.getLanguage())) {
            if (languageType == LocaleUtils.TRADITIONAL_CHINESE) {
                language = "tw";
            } else {
                language = "cn";
            }
        } else if (language.equals("es") && languageType == LocaleUtils.MEXICAN_SPANISH) {
            language = "mx";
        }
        return language;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getFullDeviceInfo() {
        String carrier;
        String imsi = getSubscriberId();
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                carrier = "China Mobile";
            } else if (imsi.startsWith("46001")) {
                carrier = "China Unicom";
            } else if (imsi.startsWith("46003")) {
                carrier = "China Telecom";
            } else {
                carrier = "";
            }
        } else {
            carrier = "";
        }
        // Uses the same operator mapping as getCarrierInfoSummary, but this line also carries the
        // IMEI, an empty PhoneNo and the raw subscriber id, and leaves out the language.
        String imei = getImei();
        String phoneNo = "";
        return String.format(Locale.ENGLISH,
                "ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s,INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s,TABLET:%b",
                imei, Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT, Build.DISPLAY, Build.HARDWARE, getSupportedAbis(),
                Build.DEVICE, Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST, Build.getRadioVersion(), Build.TAGS, Build.TIME, Build.TYPE,
                Build.USER, Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, phoneNo, imsi, carrier, isLargeScreen(UserAppHelper.getApplication()));
    }

    public static String getSupportedAbis() {
        int i = 0;
        initDeviceInfo();
        String abis = "";
        try {
            // Before LOLLIPOP the primary ABI comes first and the secondary one is appended only
            // when non-empty, for example "armeabi-v7a,armeabi".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                abis = Build.CPU_ABI2;
                if (TextUtils.isEmpty(abis)) {
                    abis = Build.CPU_ABI;
                } else {
                    abis = Build.CPU_ABI + "," + abis;
                }
            } else {
                // Devices without 64-bit support report an empty list, so fall back to the 32-bit ABIs.
                if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    // Joins the entries with commas, so {arm64-v8a, armeabi-v7a} gives
                    // "arm64-v8a,armeabi-v7a".
                    for (int i2 = 0; i2 < Build.SUPPORTED_64_BIT_ABIS.length; i2++) {
                        if (i2 == 0) {
                            abis = Build.SUPPORTED_64_BIT_ABIS[i2];
                        } else {
                            abis = abis + "," + Build.SUPPORTED_64_BIT_ABIS[i2];
                        }
                    }
                } else if (Build.SUPPORTED_32_BIT_ABIS != null) {
                    while (i < Build.SUPPORTED_32_BIT_ABIS.length) {
                        if (i == 0) {
                            abis = Build.SUPPORTED_32_BIT_ABIS[i];
                        } else {
                            abis = abis + "," + Build.SUPPORTED_32_BIT_ABIS[i];
                        }
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays "" if neither list has entries or an exception occurs.
        return abis;
    }

    /**
     * "WIFI", "MOBILE" or "NONE" when there is no connected network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static String getOsInfo(boolean onlyRelease) {
        // true gives only the release string; false gives the "SDK,release" pair from
        // getOsVersion.
        return onlyRelease ? Build.VERSION.RELEASE : getOsVersion();
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRegion(Context context) {
        // Country of the current locale, which is "" when the locale has none.
        return getLocale(context).getCountry();
    }

    /**
     * The OAID comes from the phone makers' identifier service, which this library does not carry:
     * there is none to read.
     */
    public static String getOaid() {
        return "";
    }

    /**
     * The name of the mobile network operator, or "".
     */
    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The account id the app stored under DBT_ACCOUNT_ID, or "".
     */
    public static String getAccountId() {
        return AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "DBT_ACCOUNT_ID", "");
    }
}
