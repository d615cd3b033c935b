package com.adv.core;

/**
 * The example app's settings, read by the SDK's ConstantReader. They point the SDK at the
 * stand-in server on this machine, at the port in the system property standin.port.
 */
public class AdsConstant {
    /**
     * Main reads the same standin.port property with the same default of 8765, so the SDK reaches
     * the server Main started.
     */
    public static String SERVER = "http://127.0.0.1:" + Integer.getInteger("standin.port", 8765);

    public static String HOST_REMOTECFG = SERVER;
    public static String HOST_DADS = SERVER;
    public static String HOST_OSS = SERVER;
    public static Boolean NDS_SEND_TO_TEST_SERVER = true;
    public static String NDS_EVENT_TEST_SERVER = SERVER;
    public static String NDS_INFO_TEST_SERVER = SERVER;
    public static Boolean PRIVACY_RESTRICTED = false;
    public static Boolean isReportDBTOnlineConfigSyncResult = true;
    public static Boolean HWAds = true;
}
