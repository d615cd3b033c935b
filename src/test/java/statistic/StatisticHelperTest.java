package statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adv.core.AdsConstant;
import com.common.common.utils.DeviceUtils;
import com.common.newstatistic.StatisticStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.UserAppHelper;
import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelperTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = UserAppHelper.getApplication();
        server = TestSupport.startServer("{}", "");
        // Nulled so the next use rebuilds them from the current online params and preferences, as
        // hostSwitchCountsFailuresPerDomain does after setting nds_host_switch.
        for (String name : new String[]{"hostSwitch", "prefs"}) {
            TestSupport.set(null, StatisticHelper.class, name, null);
        }
        for (String name : new String[]{"maxPkgSize", "retryCountHz", "retryCountXjp"}) {
            TestSupport.set(null, StatisticHelper.class, name, -1);
        }
        TestSupport.set(null, StatisticHelper.class, "eventRetryCount", 0);
        TestSupport.set(null, StatisticHelper.class, "eventUseBackup", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 50 ms for up to ten seconds until any logged line contains the text.
     */
    private void waitForLine(final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.received(server, text);
            }
        });
    }

    /**
     * Counts the matching lines, for assertions that need an exact number of reports.
     */
    private int lines(String text) {
        int n = 0;
        for (String line : server.received()) {
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eventsAreDroppedBeforeInitThenSentInBatches() throws Exception {
        TestSupport.set(null, StatisticHelper.class, "started", false);
        StatisticHelper.recordEvent("too_early", "{}");
        TestSupport.set(null, StatisticHelper.class, "started", true);

        // Batch limit 2; maxPkgSize is reset after the params change so the new limit applies. The
        // four events must arrive as at least two batches, each with at most two comma-separated
        // entries.
        TestSupport.setOnlineParams("{\"nds_pkg_max_size\":\"2\"}");
        TestSupport.set(null, StatisticHelper.class, "maxPkgSize", -1);
        int before = server.received().size();
        StatisticHelper.recordEvent("first", "{\"k\":1}");
        StatisticHelper.recordEvent("second", "{}");
        StatisticHelper.recordEvent("third", "{}");
        StatisticHelper.recordEventWithParams("with_params", "{}");
        StatisticHelper.flushEvents();
        // recordEventWithParams shows up in the server log tagged "apiVer 4.0".
        waitForLine("with_params (apiVer 4.0)");
        waitForLine("third");
        for (String line : server.received().subList(before, server.received().size())) {
            assertTrue(line, !line.contains("events received") || line.split(",").length <= 2);
        }
        assertEquals(0, lines("too_early"));
    }

    @Test
    public void hostSwitchCountsFailuresPerDomain() throws Exception {
        // With the switch param unset, three failures keep the main domain.
        StatisticHelper.onRequestFailed("event");
        StatisticHelper.onRequestFailed("event");
        StatisticHelper.onRequestFailed("event");
        assertFalse("switch off", StatisticHelper.isEventUseBackup());

        TestSupport.set(null, StatisticHelper.class, "hostSwitch", null);
        // With nds_host_switch set, the first two failures stay on the main domain and the third
        // moves to the backup; ads keeps its own state.
        TestSupport.setOnlineParams("{\"nds_host_switch\":\"1\"}");
        StatisticHelper.onRequestFailed("event");
        StatisticHelper.onRequestFailed("event");
        assertFalse(StatisticHelper.isEventUseBackup());
        StatisticHelper.onRequestFailed("event");
        assertTrue("past two retries on the main domain", StatisticHelper.isEventUseBackup());
        assertFalse(StatisticHelper.isAdsUseBackup());
        // One failure on the backup moves back to the main domain; the next three count 1, 2, then
        // move to the backup again, and a success brings it back.
        StatisticHelper.onRequestFailed("event");
        assertFalse("no retries on the backup domain", StatisticHelper.isEventUseBackup());
        StatisticHelper.onRequestFailed("event");
        StatisticHelper.onRequestFailed("event");
        StatisticHelper.onRequestFailed("event");
        StatisticHelper.onRequestSuccess("event");
        assertFalse("a success switches back", StatisticHelper.isEventUseBackup());
    }

    @Test
    public void badResponseCodesFailTheBatch() throws Exception {
        final AtomicInteger posts = new AtomicInteger();
        // Answers every post with HTTP 200 but code "7", which the helper treats as a failed
        // batch, so eventRetryCount reaches 1.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                posts.incrementAndGet();
                byte[] body = "{\"code\":\"7\",\"msg\":\"\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        bad.start();
        try {
            TestSupport.setOnlineParams("{\"nds_host_switch\":\"1\"}");
            AdsConstant.NDS_EVENT_TEST_SERVER = "http://127.0.0.1:" + bad.getAddress().getPort();
            StatisticHelper.recordEvent("refused", "{}");
            StatisticHelper.triggerEvents();
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return (Integer) TestSupport.get(null, StatisticHelper.class, "eventRetryCount") == 1;
                }
            });
            AdsConstant.NDS_EVENT_TEST_SERVER = "http://127.0.0.1:" + server.getPort();
            StatisticHelper.triggerEvents();
            waitForLine("refused");
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void userInfoOnInstallVersionChangeAndUpdates() throws Exception {
        TestSupport.set(null, DeviceUtils.class, "cachedMacAddress", "02:00:00:00:00:0a");
        StatisticHelper.setupCollectors(app);
        // setupCollectors reports install info with trigger type 1; the test waits until the
        // version no longer counts as changed, then sleeps so late reports land before the count.
        waitForLine("\"_trigger_type\":1");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StatisticHelper.isVersionChanged(app);
            }
        });
        Thread.sleep(300);
        int before = lines("user info");
        StatisticHelper.setupCollectors(app);
        // A stored version of "old", with the prefs cache cleared, makes the version count as
        // changed and sets upgrade state 5.
        app.getSharedPreferences("NSStatistics_StatisticHelper", 0).edit().putString("Request_Version_Key", "old").commit();
        TestSupport.set(null, StatisticHelper.class, "prefs", null);
        assertTrue(StatisticHelper.isVersionChanged(app));
        assertEquals(5, StatisticHelper.getUpgradeState());

        StatisticHelper.updateUserInfo(0, "{\"vip\":\"gold\"}");
        waitForLine("\"vip\":\"gold\"");
        TestSupport.set(null, DeviceUtils.class, "cachedMacAddress", null);
        boolean deviceFacts = false;
        for (String line : server.received()) {
            // The report carries the MAC set above and region "US" next to the updated fields.
            deviceFacts |= line.contains("\"vip\":\"gold\"") && line.contains("\"_mac\":\"02:00:00:00:00:0a\"") && line.contains("\"_region\":\"US\"");
        }
        assertTrue("the device's MAC and region", deviceFacts);
        // The second identical call reports nothing, so update, changed info and flush add exactly
        // three lines; the sleep and the second check catch any extra line that comes late.
        StatisticHelper.reportIfInfoChanged("nick", "neo");
        StatisticHelper.reportIfInfoChanged("nick", "neo");
        StatisticHelper.flushUserInfo();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lines("user info") == before + 3;
            }
        });
        Thread.sleep(300);
        assertEquals("update, changed info, flush", before + 3, lines("user info"));

        // Info that is not JSON leaves getUserInfo null and resets the upgrade state to 0.
        StatisticHelper.updateUserInfo(5, "not json");
        assertNull(StatisticHelper.getUserInfo());
        assertEquals(0, StatisticHelper.getUpgradeState());
    }

    @Test
    public void tempPropsKeepShortValuesAndSurviveRestart() throws Exception {
        StringBuilder longKey = new StringBuilder();
        // A 101-character key is rejected, while a repeated key replaces its value.
        for (int i = 0; i < 101; i++) {
            longKey.append('k');
        }
        StatisticHelper.updateUserProp("level", "3");
        StatisticHelper.updateUserProp(longKey.toString(), "x");
        Map<String, Object> props = StatisticHelper.getTempProps();
        assertEquals("3", props.get("level"));
        assertFalse(props.containsKey(longKey.toString()));
        StatisticHelper.updateUserProp("level", "4");
        assertEquals("4", StatisticHelper.getTempProps().get("level"));

        // Nulling all three caches acts out a restart; props reload from the saved copy, and a
        // later put merges with them.
        TestSupport.set(null, StatisticHelper.class, "tempProps", null);
        TestSupport.set(null, StatisticHelper.class, "propsCache", null);
        TestSupport.set(StatisticStore.getInstance(), StatisticStore.class, "tempProps", null);
        assertEquals("from the saved copy", "4", StatisticHelper.getTempProps().get("level"));
        StatisticHelper.updateUserProp("hat", "red");
        props = StatisticHelper.getTempProps();
        assertEquals("a prop put after a restart keeps the saved ones", "4", props.get("level"));
        assertEquals("red", props.get("hat"));
    }

    @Test
    public void backToBackPropsEachReachTheServer() throws Exception {
        StatisticHelper.setupCollectors(app);
        // Two props set back to back must each reach the server, not just the last one.
        StatisticHelper.updateUserProp("gem", "ruby");
        StatisticHelper.updateUserProp("stage", "12");
        waitForLine("\"stage\":\"12\"");
        waitForLine("\"gem\":\"ruby\"");
    }
}
