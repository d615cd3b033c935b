/*
 * Robolectric tests of DeviceUtils and the UserAppHelper calls that forward to it: root, memory,
 * build and locale facts, emulator checks, the IMEI and its privacy switch, the order used for the
 * device id, and the online country code. DeviceUtils keeps the IMEI and total memory in static
 * fields, so setUp clears them by reflection, along with UserAppHelper.deviceId, before each test.
 * tearDown resets the privacy flag and default locale and stops the server if a test started one.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import com.adv.core.AdsConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.core.UserAppHelper;
import standin.StandInServer;
import support.TestSupport;
import util.AdsSettings;
import util.ChannelInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = UserAppHelper.getApplication();
        TestSupport.set(null, DeviceUtils.class, "cachedImei", null);
        TestSupport.set(null, DeviceUtils.class, "cachedTotalMemory", 0L);
        UserAppHelper.deviceId = null;
    }

    @After
    public void tearDown() {
        AdsConstant.PRIVACY_RESTRICTED = false;
        LocaleList.setDefault(new LocaleList(Locale.US));
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The IMEI cache is cleared first because an earlier read in the same test, even one that gave
     * an empty value, would otherwise be kept.
     */
    private void giveImei(String imei) throws Exception {
        TestSupport.set(null, DeviceUtils.class, "cachedImei", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(imei);
    }

    @Test
    public void storeChannelOppoIsNeverRooted() {
        // When the app was installed from the oppo store, ChannelInfo reports the channel oppo,
        // and isRooted is expected to be false.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.oppo.market");
        ChannelInfo.getInstance().init(app);
        assertEquals("oppo", ChannelInfo.getInstance().getChannel());
        assertFalse(DeviceUtils.isRooted());
    }

    @Test
    public void memoryThresholds() {
        // With no memory info set, the total reads as 0; that unknown value counts as not low but
        // as under 3 GB.
        assertEquals(0, DeviceUtils.getTotalMemory(app));
        assertFalse("unknown memory is not low", DeviceUtils.isLowRam(app));
        assertTrue(DeviceUtils.isMemoryUnder3Gb(app));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1073741824 bytes is 2^30, 1 GiB, which is low enough for isLowRam and at most 1 for
        // isMemoryAtMost.
        info.totalMem = 1073741824L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertTrue(DeviceUtils.isLowRam(app));
        assertTrue(DeviceUtils.isMemoryAtMost(app, 1));
        // The 0 read earlier was not kept, but the first nonzero total is, so raising the shadow
        // to 4 GiB still reads 1073741824.
        info.totalMem = 4L * 1073741824L;
        assertEquals("the first known total is kept", 1073741824L, DeviceUtils.getTotalMemory(app));
    }

    @Test
    public void deviceFacts() {
        assertTrue(DeviceUtils.getCpuCount() >= 1);
        // getOsVersion joins the SDK level and release with a comma; getBuildInfo joins
        // manufacturer, product, brand and model the same way.
        assertEquals(Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE, DeviceUtils.getOsVersion());
        assertEquals(Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.MODEL, DeviceUtils.getBuildInfo());
        assertFalse(DeviceUtils.getSupportedAbis().isEmpty());
        assertFalse(DeviceUtils.isLargeScreen(app));
        // md5Hex gives lowercase hex; the expected string is the standard MD5 digest of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtils.md5Hex("abc".getBytes()));
        assertTrue(DeviceUtils.getFullDeviceInfo().contains("MODEL:" + Build.MODEL));
        // The holder returns the same text as a direct read.
        assertEquals(DeviceUtils.getFullDeviceInfo(), DeviceInfoHolder.getInstance().getDeviceInfo());

        // With phone-state permission granted, a subscriber id set on the shadow TelephonyManager
        // is turned into an operator name in the summary.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("46001123");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(DeviceUtils.getCarrierInfoSummary().contains("SP:China Unicom"));
    }

    /**
     * The xlarge qualifier gives a large-screen configuration, which isLargeScreen reports, unlike
     * the default configuration in deviceFacts.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreen() {
        assertTrue(DeviceUtils.isLargeScreen(app));
    }

    @Test
    public void languageRegions() {
        // Each row holds a tag, the expected region and the expected Chinese variant. Traditional
        // tags, including zh-Hant-HK, give tw and zh_TW, Simplified gives cn and zh_CN, and other
        // tags give their country with an empty variant.
        String[][] cases = {{"zh-TW", "tw", "zh_TW"}, {"zh-CN", "cn", "zh_CN"}, {"zh-Hant-HK", "tw", "zh_TW"},
                {"es-MX", "mx", ""}, {"es-ES", "es", ""}, {"fr-FR", "fr", ""}};
        for (String[] c : cases) {
            LocaleList.setDefault(LocaleList.forLanguageTags(c[0]));
            // The tag is the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], DeviceUtils.getLanguageRegion(app));
            assertEquals(c[0], c[2], DeviceUtils.getChineseVariant(app));
        }
    }

    @Test
    public void emulatorReasons() throws Exception {
        // Without an IMEI the device is taken as an emulator; providing one clears that reason.
        assertTrue("no IMEI", DeviceUtils.isEmulator(app));
        giveImei("867530900000001");
        assertFalse(DeviceUtils.isEmulator(app));
    }

    @Test
    public void imeiIsCachedAndEmptyWhilePrivacyRestricts() throws Exception {
        giveImei("867530900000001");
        // While PRIVACY_RESTRICTED is set, getImei gives an empty string and the MAC read is
        // expected to be empty too.
        AdsConstant.PRIVACY_RESTRICTED = true;
        assertEquals("", DeviceUtils.getImei());
        assertEquals("", DeviceUtils.getMacAddress(app).isEmpty() ? "" : "read");
        AdsConstant.PRIVACY_RESTRICTED = false;
        // The empty answer was cached, so clearing the flag alone still gives an empty string
        // until giveImei clears the cache.
        assertEquals("cached for the process", "", DeviceUtils.getImei());
        giveImei("867530900000001");
        assertEquals("867530900000001", DeviceUtils.getImei());
        // UserAppHelper.getDeviceImei gives the same value.
        assertEquals("867530900000001", UserAppHelper.getDeviceImei(app));
    }

    @Test
    public void deviceIdOrder() throws Exception {
        AdsSettings.getInstance().setString(app, "DBT_DEVICEID", "stored-id");
        UserAppHelper.deviceId = "memory-id";
        // The in-memory UserAppHelper.deviceId is preferred over the stored one.
        assertEquals("memory first", "memory-id", DeviceUtils.getDeviceIdLoose());
        UserAppHelper.deviceId = null;
        // With memory empty, the id is read from DBT_DEVICEID and copied into
        // UserAppHelper.deviceId.
        assertEquals("stored-id", DeviceUtils.getDeviceId(false));
        assertEquals("stored-id", UserAppHelper.deviceId);

        UserAppHelper.deviceId = null;
        AdsSettings.getInstance().setString(app, "DBT_DEVICEID", "");
        giveImei("867530900000001");
        // With nothing stored and an IMEI available, the id is the name-based UUID of the IMEI's
        // UTF-8 bytes, and it is both stored and kept in memory.
        String derived = UUID.nameUUIDFromBytes("867530900000001".getBytes("UTF-8")).toString();
        assertEquals(derived, DeviceUtils.getDeviceId(true));
        assertEquals(derived, AdsSettings.getInstance().getString(app, "DBT_DEVICEID", ""));
        assertEquals(derived, UserAppHelper.getDeviceId());
    }

    @Test
    public void randomIdWithoutImeiOrPermission() {
        AdsSettings.getInstance().setString(app, "DBT_DEVICEID", "");
        // Without an IMEI, a random 36-character UUID string is made and stored, so a second call
        // with memory cleared returns it again.
        String id = DeviceUtils.getDeviceId(false);
        assertEquals(36, id.length());
        UserAppHelper.deviceId = null;
        assertEquals("stored", id, DeviceUtils.getDeviceId(false));
        // generateUuid makes a new value instead of returning the stored id.
        assertNotEquals(id, DeviceUtils.generateUuid());
    }

    @Test
    public void userAppHelperDeviceCalls() {
        assertEquals(Build.MODEL, UserAppHelper.getDeviceModel());
        assertEquals(Build.FINGERPRINT, UserAppHelper.getDeviceFingerprint());
        assertEquals(Build.VERSION.RELEASE, UserAppHelper.getOsInfo(true));
        assertEquals(DeviceUtils.getOsVersion(), UserAppHelper.getOsInfo(false));
        assertEquals(DeviceUtils.getSerialNumber(), UserAppHelper.getDeviceSerial(app));
        assertEquals(DeviceUtils.isRooted(), UserAppHelper.isRooted());
        // Expects MOBILE as the network type in the test environment.
        assertEquals("MOBILE", UserAppHelper.getNetworkType(app));
    }

    private static String askCountry() throws Exception {
        // An array lets the anonymous listener hand back its answer; waitFor polls until the
        // answer is set, since the result may arrive on another thread.
        final String[] answer = new String[1];
        DeviceUtils.getOnlineCountryCode(new DeviceUtils.OnCountryCodeListener() {
            @Override
            public void onResult(String country) {
                answer[0] = country;
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    @Test
    public void onlineCountryCodeIsAskedOnceAndStored() throws Exception {
        // The first answer is cn. After the server is stopped, the second answer comes from the
        // store, and the server received one request in all.
        server = TestSupport.startServer("{}", "");
        assertEquals("cn", askCountry());
        server.stop();
        assertEquals("from the store", "cn", askCountry());
        assertEquals(1, server.received().size());
    }

    @Test
    public void onlineCountryCodeFailureAnswersEmpty() throws Exception {
        server = TestSupport.startServer("{}", "");
        server.stop();
        // When the server is stopped before the first request, the listener gets an empty string
        // and nothing is stored under online_iso_country_code.
        assertEquals("", askCountry());
        assertEquals("", AdsSettings.getInstance().getString(app, "online_iso_country_code", ""));
    }
}
