package online.torranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleySingleton;
import com.common.common.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.core.UserAppHelper;
import standin.StandInServer;
import support.TestSupport;
import util.AdsSettings;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigManagerTest {
    /**
     * The tests read and overwrite private fields of this one instance, so each test sets up the
     * state it asserts on.
     */
    private final OnlineConfigManager manager = OnlineConfigManager.getInstance();
    private Context context;
    private StandInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        context = UserAppHelper.getApplication();
        // the app's own sync loop would move the base URL when its attempts fail
        ScheduledExecutorService loop = manager.scheduler;
        // Shuts down the loop the manager already runs and waits up to ten seconds for an attempt
        // in flight; the result of awaitTermination is ignored, so a slow loop does not fail
        // setup.
        OnlineConfigManager.shutdownScheduler(manager, loop);
        loop.awaitTermination(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // Stops any loop refresh() started during the test; server stays null in tests that only
        // parse replies, hence the check.
        OnlineConfigManager.shutdownScheduler(manager, manager.scheduler);
        if (server != null) {
            server.stop();
        }
    }

    private String savedJson() {
        // Raw JSON the manager persisted; "" when nothing was saved yet.
        return context.getSharedPreferences(OnlineConfigManager.prefsName, Context.MODE_PRIVATE).getString(OnlineConfigManager.configJsonKey, "");
    }

    private String sync(Map<String, Object> params) throws Exception {
        // One sync on the test thread: fetch with the given params through the shared Volley
        // queue, then parse; the tests expect "0000" when the reply is applied and "-1" otherwise.
        String reply = OnlineConfigManager.fetchStatic(manager, context, VolleySingleton.getInstance(context).getRequestQueue(), params);
        return OnlineConfigManager.parseSyncResponseStatic(manager, context, reply);
    }

    @Test
    public void syncFetchesSavesAndSurvivesRestart() throws Exception {
        // nanoTime makes the value unique, so a value saved to preferences by an earlier run
        // cannot satisfy the assertions.
        final String value = "v" + System.nanoTime();
        server = TestSupport.startServer("{\"greeting\":\"" + value + "\"}", "");
        manager.refresh();
        // refresh() works in the background; waitFor polls every 50 ms for up to ten seconds until
        // the manager is ready and the launcher flag is set.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isReady() && AdsSettings.getInstance().getBoolean(context, "dbt_launcher_task_updateOnlineConfig2", false);
            }
        });
        assertEquals(value, CommonUtil.getOnlineConfigParams("greeting"));
        assertTrue(TestSupport.received(server, "\"_pkg\":\"1.2.0\""));
        assertTrue(savedJson().contains(value));
        ScheduledExecutorService first = manager.scheduler;
        // A second refresh() has to shut down the previous scheduler rather than start a second
        // loop beside it.
        manager.refresh();
        assertTrue("one sync loop at a time", first.isShutdown());

        // With configMap nulled, getConfigValue rebuilds from the saved JSON, and an unknown key
        // yields "".
        TestSupport.set(manager, OnlineConfigManager.class, "configMap", null);
        assertEquals("read from the saved copy", value, OnlineConfigManager.getConfigValue("greeting"));
        assertEquals("", OnlineConfigManager.getConfigValue("no_such_key"));
    }

    @Test
    public void cachedReplyKeepsSavedParams() throws Exception {
        server = TestSupport.startServer("{\"greeting\":\"fresh\"}", "");
        assertEquals("0000", sync(new HashMap<String, Object>()));
        assertEquals("fresh", OnlineConfigManager.getConfigValue("greeting"));
        // Overwrites the saved copy behind the manager's back, so the next assertions can tell
        // saved values from server values.
        context.getSharedPreferences(OnlineConfigManager.prefsName, Context.MODE_PRIVATE).edit()
                .putString(OnlineConfigManager.configJsonKey, "{\"local\":\"kept\"}").commit();
        Map<String, Object> params = new HashMap<>();
        // The hash of the last request, sent as cache_code, makes the reply leave the saved params
        // in force: "local" survives, "greeting" is gone, and "_cur_req_ver" reads "3".
        params.put("cache_code", manager.getRequestHash());
        assertEquals("0000", sync(params));
        assertEquals("kept", OnlineConfigManager.getConfigValue("local"));
        assertEquals("", OnlineConfigManager.getConfigValue("greeting"));
        assertEquals("3", OnlineConfigManager.getConfigValue("_cur_req_ver"));
    }

    @Test
    public void replyCodesAndBrokenReplies() {
        // A code other than "0000" and text that is not JSON both give "-1"; the accepted reply
        // then shows numbers read back as strings and nested objects as their JSON text.
        assertEquals("-1", OnlineConfigManager.parseSyncResponseStatic(manager, context, "{\"code\":\"1001\"}"));
        assertEquals("-1", OnlineConfigManager.parseSyncResponseStatic(manager, context, "not json"));
        assertEquals("0000", OnlineConfigManager.parseSyncResponseStatic(manager, context, "{\"code\":\"0000\",\"paramValueMap\":{\"a\":1,\"o\":{\"x\":2}}}"));
        assertEquals("1", OnlineConfigManager.getConfigValue("a"));
        assertEquals("{\"x\":2}", OnlineConfigManager.getConfigValue("o"));
    }

    @Test
    public void failedSyncFallsBackAndRetriesTenTimes() throws Exception {
        // Loopback port 1, so every attempt fails quickly.
        OnlineConfigManager.setBaseUrlStatic(manager, "http://127.0.0.1:1");
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // A SyncTask built on its own scheduler lets the test call run() by hand and count the
        // failures.
        OnlineConfigManager.SyncTask task = manager.new SyncTask(scheduler, context, VolleySingleton.getInstance(context).getRequestQueue(), new HashMap<String, Object>());
        task.run();
        // One failure moves baseUrl to the fallback host and sets failCount to 1.
        assertEquals("https://config.example:8608", TestSupport.get(manager, OnlineConfigManager.class, "baseUrl"));
        assertEquals(1, TestSupport.get(task, OnlineConfigManager.SyncTask.class, "failCount"));
        // Nine more runs make ten failures: failCount resets to 0, the task's scheduler is shut
        // down and the manager holds a new one.
        for (int i = 0; i < 9; i++) {
            task.run();
        }
        assertEquals(0, TestSupport.get(task, OnlineConfigManager.SyncTask.class, "failCount"));
        assertTrue("restarted after ten failures", scheduler.isShutdown());
        assertNotSame(scheduler, manager.scheduler);
    }

    @Test
    public void serverTimeFollowsLastReply() throws Exception {
        // With both time fields cleared, the corrected server time is 0 and TimeSource falls back
        // to the device clock.
        TestSupport.set(manager, OnlineConfigManager.class, "serverTime", null);
        TestSupport.set(manager, OnlineConfigManager.class, "dynamicServerTime", null);
        assertEquals(0L, manager.getCorrectedServerTime());
        long before = System.currentTimeMillis();
        assertTrue(TimeSource.getTime() >= before);

        // After a reply stamped 1000000, the corrected time is at least that and under 1100000,
        // TimeSource follows it instead of the device clock, and the zone comes from zoneTime.
        OnlineConfigManager.parseSyncResponseStatic(manager, context,
                "{\"code\":\"0000\",\"unixTimeStamp\":1000000,\"zoneTime\":\"Asia/Tokyo\",\"paramValueMap\":{}}");
        assertTrue(manager.getCorrectedServerTime() >= 1000000L && manager.getCorrectedServerTime() < 1100000L);
        assertTrue(TimeSource.getTime() < 1100000L);
        assertEquals("Asia/Tokyo", manager.getServerTimeZone());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void abCallbacksArePostedAndRetriedThreeTimes() throws Exception {
        server = TestSupport.startServer("{}", "");
        // The live list the manager drains as callbacks are sent.
        final List<String> names = (List<String>) TestSupport.get(manager, OnlineConfigManager.class, "abEventNames");
        // The abValueMap value is itself a JSON string; once dispatched, the server logs it after
        // "remote config callback:" and the name list empties.
        OnlineConfigManager.parseSyncResponseStatic(manager, context,
                "{\"code\":\"0000\",\"abValueMap\":{\"exp\":\"{\\\"g\\\":\\\"A\\\"}\"},\"paramValueMap\":{}}");
        manager.dispatchAllEvents();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names.isEmpty();
            }
        });
        assertTrue(TestSupport.received(server, "remote config callback: {\"g\":\"A\"}"));

        // With the server down the post fails, and the count is kept in abValues under
        // "exp_RETRY_COUNT".
        server.stop();
        OnlineConfigManager.parseSyncResponseStatic(manager, context,
                "{\"code\":\"0000\",\"abValueMap\":{\"exp\":\"x\"},\"paramValueMap\":{}}");
        final Map<String, String> values = (Map<String, String>) TestSupport.get(manager, OnlineConfigManager.class, "abValues");
        manager.dispatchEvent("exp");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(values.get("exp_RETRY_COUNT"));
            }
        });
        // The first failure made the count 1 and two retries make it 3; one more call drops "exp"
        // and leaves no pending names.
        manager.retryCallback("exp");
        manager.retryCallback("exp");
        assertEquals("3", values.get("exp_RETRY_COUNT"));
        manager.retryCallback("exp");
        assertFalse(values.containsKey("exp"));
        assertTrue(names.isEmpty());
    }

    @Test
    public void ossFilesFailedDownloadsAndMappedFiles() throws Exception {
        OnlineConfigManager.parseSyncResponseStatic(manager, context, "{\"code\":\"0000\",\"paramValueMap\":{\"before\":\"1\"}}");
        // "big" is listed in ossUrlParam, so its value is a file to download; the downloads fail
        // here, the sync returns "-1" and the earlier "before" value stays in force.
        assertEquals("five failed downloads keep the sync from taking effect", "-1", OnlineConfigManager.parseSyncResponseStatic(manager, context,
                "{\"code\":\"0000\",\"ossUrlParam\":[\"big\"],\"paramValueMap\":{\"big\":\"/cfg/big.json\"}}"));
        assertEquals("1", OnlineConfigManager.getConfigValue("before"));

        // The mapper file maps key "big" to file "bigfile"; after configMap is cleared, the key
        // returns that file's contents.
        manager.writeFile(context, "RCFOSSConfigMapper", "{\"big\":\"bigfile\"}");
        manager.writeFile(context, "bigfile", "{\"levels\":[1,2]}");
        TestSupport.set(manager, OnlineConfigManager.class, "configMap", null);
        assertEquals("{\"levels\":[1,2]}", OnlineConfigManager.getConfigValue("big"));

        // A reply with no OSS params deletes the mapper file.
        OnlineConfigManager.parseSyncResponseStatic(manager, context, "{\"code\":\"0000\",\"paramValueMap\":{}}");
        assertFalse(new File(context.getFilesDir(), "RCFOSSConfigMapper").exists());
    }

    @Test
    public void ossFilesAreDownloadedFromTheOssHost() throws Exception {
        Files.writeString(folder.newFile("levels.json").toPath(), "{\"levels\":[1,2]}");
        Files.writeString(folder.newFile("shop.json").toPath(), "{\"gems\":5}");
        server = TestSupport.startServer("{\"greeting\":\"oss\"}", "", folder.getRoot());
        assertEquals("0000", sync(new HashMap<String, Object>()));
        assertEquals("{\"levels\":[1,2]}", CommonUtil.getOnlineConfigParams("levels.json"));
        assertEquals("{\"gems\":5}", CommonUtil.getOnlineConfigParams("shop.json"));
        assertEquals("oss", CommonUtil.getOnlineConfigParams("greeting"));
        assertTrue(new File(context.getFilesDir(), "RCFOSSConfigMapper").exists());
    }
}
