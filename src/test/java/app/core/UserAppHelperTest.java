/*
 * Robolectric tests of UserAppHelper and the calls it forwards: start-task bookkeeping,
 * preferences and debug levels, session and link data, exit, app and channel facts, activity
 * tracking, constant lookup, event reporting and its executor. Tests that need network answers
 * start a local server and then inspect what it received. tearDown stops that server and restores
 * AppConfig.appType, which appAndChannelInfo changes.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.adv.core.AdsConstant;
import com.common.common.AppType;
import com.common.common.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.config.PerformanceTracker;
import example.host.HostActivity;
import standin.StandInServer;
import statistic.StatisticHelper;
import support.TestSupport;
import util.AdsSettings;
import util.NdLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAppHelperTest {
    /**
     * Set only by tests that need network answers and null otherwise, which tearDown checks.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Undoes the switch to SDK made in appAndChannelInfo, so later tests see the game-app type
        // again.
        AppConfig.appType = AppType.C_GAME_APP;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initializeStartsLoggingChannelAndLaunchTask() {
        // Expects that the helper already holds the Robolectric application, with debug logging
        // on, the huawei channel and Huawei ads enabled.
        assertSame(UserAppHelper.getApplication(), org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(NdLog.isDebug());
        assertEquals("huawei", UserAppHelper.getChannel());
        assertTrue(UserAppHelper.isHuaweiAdsEnabled());
        // the online params sync registered its launch task; no server answered it
        assertFalse(UserAppHelper.getInstance().areStartTasksDone());
    }

    @Test
    public void oneTimeTasksAreRememberedAcrossLaunches() {
        UserAppHelper helper = UserAppHelper.getInstance();
        // A task registered with false counts as done once and for good: completing it sets
        // dbt_launcher_task_ plus its name in AdsSettings. A task registered with true is
        // remembered only for the current run.
        helper.registerStartTask("once", false);
        helper.registerStartTask("always", true);
        helper.markTaskCompleted("once", false);
        helper.markTaskCompleted("always", true);
        assertTrue(AdsSettings.getInstance().getBoolean(UserAppHelper.getApplication(), "dbt_launcher_task_once", false));
        assertFalse(AdsSettings.getInstance().getBoolean(UserAppHelper.getApplication(), "dbt_launcher_task_always", false));
        // next launch
        helper.registerStartTask("once", false);
        helper.registerStartTask("always", true);
        helper.markTaskCompleted("updateOnlineConfig2", false);
        assertFalse(helper.areStartTasksDone());
        helper.markTaskCompleted("always", true);
        assertTrue(helper.areStartTasksDone());
    }

    @Test
    public void preferencesCertificationAndDebugLevels() {
        // Expects -2 while no status has been stored.
        assertEquals(-2, UserAppHelper.getCertificationStatus());
        UserAppHelper.setCertificationStatus(0);
        assertEquals(0, UserAppHelper.getCertificationStatus());
        UserAppHelper.setStringPref("s", "v");
        UserAppHelper.setBooleanPref("b", true);
        assertEquals("v", UserAppHelper.getStringPref("s", ""));
        assertTrue(UserAppHelper.getBooleanPref("b", false));

        // These pairs fix the mapping from a requested level to the result of resolveDebugLevel
        // for each level passed to setDebugLevel.
        assertEquals(0, UserAppHelper.resolveDebugLevel(1));
        UserAppHelper.setDebugLevel(1);
        assertEquals(1, UserAppHelper.resolveDebugLevel(1));
        assertEquals(1, UserAppHelper.resolveDebugLevel(3));
        assertEquals(0, UserAppHelper.resolveDebugLevel(2));
        UserAppHelper.setDebugLevel(2);
        assertEquals(0, UserAppHelper.resolveDebugLevel(3));
        assertTrue(UserAppHelper.isDebugEnabled());
        assertFalse(UserAppHelper.getInstance().hasFlag("NO_SUCH_FLAG"));
    }

    @Test
    public void sessionAppInfoAndLinkParams() {
        UserAppHelper helper = UserAppHelper.getInstance();
        // Clears the once-per-run guard so that restoreAppInfo reads the store in this test.
        helper.restored = false;
        UserAppHelper.appInfo = "saved";
        helper.saveAppInfo();
        // Clearing the field before restoring shows the value came back from AdsSettings and not
        // from memory.
        UserAppHelper.appInfo = null;
        helper.restoreAppInfo();
        assertEquals("saved", UserAppHelper.appInfo);
        UserAppHelper.appInfo = null;
        // A second restore in the same run is skipped, so the null set just before it stays.
        helper.restoreAppInfo();
        assertNull("restores once per run", UserAppHelper.appInfo);

        UserAppHelper.setSessionId("s1");
        helper.saveSessionData();
        assertEquals("s1", AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "DBT_LAST_SESSION_ID", ""));

        UserAppHelper.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite?code=42")));
        assertEquals("42", UserAppHelper.getParams("invite").get("code"));
        // An unknown link type gives an empty map, not null.
        assertTrue(UserAppHelper.getParams("other").isEmpty());
    }

    @Test
    public void exitSavesSessionAndReportsClose() throws Exception {
        // Local server that should receive the app_close report.
        server = TestSupport.startServer("{}", "");
        UserAppHelper.setSessionId("closing");
        // An array, so the anonymous SecurityManager can record a result that the test reads after
        // the exit attempt.
        final boolean[] closeSentAtExit = new boolean[1];
        SecurityManager previous = System.getSecurityManager();
        // The replaced security manager turns System.exit inside exitApp into a SecurityException
        // and records whether the server had already seen app_close at that moment.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                closeSentAtExit[0] = TestSupport.received(server, "app_close");
                throw new SecurityException("exit " + status);
            }

            // Allows every other permission check, including restoring the previous manager in
            // finally, which the default checks would refuse.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            UserAppHelper.getInstance().exitApp();
        } catch (SecurityException e) {
            // exitApp asks for exit status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when an assertion fails, so other tests run under the usual manager.
            System.setSecurityManager(previous);
        }
        assertTrue(UserAppHelper.isExiting());
        // Clears the exiting flag that exitApp left on.
        UserAppHelper.getInstance().resetExiting();
        assertEquals("closing", AdsSettings.getInstance().getString(UserAppHelper.getApplication(), "DBT_LAST_SESSION_ID", ""));
        // Both the session save and the close event must happen before exit is requested.
        assertTrue("app_close reached the server before System.exit", closeSentAtExit[0]);
    }

    @Test
    public void appAndChannelInfo() {
        // Expects the test app's configured key, channel code, version name and version code.
        assertEquals("example-appkey", UserAppHelper.getChannelKey(UserAppHelper.getApplication()));
        assertEquals("example-appkey", UserAppHelper.getAppKey());
        assertEquals("huawei", UserAppHelper.getChannelCode());
        assertEquals("1.2.0", UserAppHelper.getVersionName(UserAppHelper.getApplication()));
        assertEquals("3", UserAppHelper.getAppVersion());
        // getUuid gives the same value on repeated calls.
        assertEquals(UserAppHelper.getUuid(), UserAppHelper.getUuid());
        assertTrue(UserAppHelper.isAppInstalled(UserAppHelper.getApplication(), "example.host"));
        assertFalse(UserAppHelper.isAppInstalled(UserAppHelper.getApplication(), "no.such.app"));
        assertEquals("C_GAME_APP", UserAppHelper.getAppTypeName());
        // The type name matches AppType.SDK only after setAppType; tearDown undoes that change.
        assertFalse(AppType.SDK.equals(UserAppHelper.getAppTypeName()));
        UserAppHelper.setAppType(AppType.SDK);
        assertTrue(AppType.SDK.equals(UserAppHelper.getAppTypeName()));
    }

    @Test
    public void launchingOtherApps() {
        android.app.Application app = UserAppHelper.getApplication();
        UserAppHelper.openAppPage(app, "com.other.game");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", started.getDataString());

        // Launching a missing app and reading a missing pay constant each post a toast; the pay
        // lookup also falls back to its default.
        UserAppHelper.launchApp(app, "no.such.app", true);
        assertEquals("default", ConstantReader.getPayString("NO_PAY_KEY", "", "default"));
        // The toasts are posted to the main looper, so it is run idle before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("应用未安装:no.such.app"));
        assertTrue(ShadowToast.showedToast("警告，PayConstant不存在NO_PAY_KEY变量，此包不能发布！！！"));
    }

    @Test
    public void activityTracking() {
        // setup drives the activity to resumed, so the helper sees it as in the foreground and on
        // top.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        Activity activity = controller.get();
        assertTrue(UserAppHelper.isInForeground());
        assertSame(activity, UserAppHelper.getTopActivity());
        // After stop it is no longer in the foreground; after destroy it is dropped from the
        // tracked list.
        controller.pause().stop();
        assertFalse(UserAppHelper.isInForeground());
        controller.destroy();
        assertFalse(UserAppHelper.getActivities().contains(activity));
    }

    @Test
    public void constantsFallBackToDefaults() {
        // Names are looked up on AdsConstant. A missing name gives the default, and so does a
        // field of the wrong type: SERVER read as an int gives 5.
        assertEquals(AdsConstant.SERVER, ConstantReader.getAdsString("SERVER", "d"));
        assertEquals("d", ConstantReader.getAdsString("MISSING", "d"));
        // Expects HWAds to be true in the test build's constants.
        assertTrue(ConstantReader.getAdsBoolean("HWAds", false));
        assertEquals(7, ConstantReader.getAdsInt("MISSING", 7));
        assertEquals("wrong type gives the default", 5, ConstantReader.getAdsInt("SERVER", 5));
    }

    @Test
    public void eventsAndErrorsReachTheStatisticsServer() throws Exception {
        server = TestSupport.startServer("{}", "");
        // Three paths are checked together: reportEvent, CommonUtil.onNewEvent and reportError.
        // flushEvents sends the queue and waitFor polls until the server has them.
        UserAppHelper.reportEvent(UserAppHelper.getApplication(), "core_event", "label");
        CommonUtil.onNewEvent("core_new_event");
        UserAppHelper.reportError("broken");
        StatisticHelper.flushEvents();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.received(server, "core_event, core_new_event, app_error");
            }
        });
    }

    @Test
    public void performanceEventsAreTimedOnlyWhenEnabled() throws Exception {
        server = TestSupport.startServer("{}", "");
        // the online param is read when the tracker class loads, before any sync
        assertEquals(false, TestSupport.get(null, PerformanceTracker.class, "performanceEnabled"));
        PerformanceTracker.startEvent("perf_off");
        PerformanceTracker.endEvent("perf_off");
        // Turned on directly, then off again in finally so other tests see the default.
        TestSupport.set(null, PerformanceTracker.class, "performanceEnabled", true);
        try {
            PerformanceTracker.startEvent("perf_on");
            PerformanceTracker.endEvent("perf_on");
        } finally {
            TestSupport.set(null, PerformanceTracker.class, "performanceEnabled", false);
        }
        StatisticHelper.flushEvents();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.received(server, "perf_on");
            }
        });
        // Checked only after perf_on arrived from the same flush, so perf_off would have been sent
        // by then if it had been queued.
        assertFalse(TestSupport.received(server, "perf_off"));
    }

    @Test
    public void executorRunsTasks() throws Exception {
        // The helper's shared executor runs the submitted Callable, and get waits for its result.
        assertEquals("done", UserAppHelper.getExecutor().submit(new Callable<String>() {
            @Override
            public String call() {
                return "done";
            }
        }).get());
    }
}
