package support;

import com.adv.core.AdsConstant;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.core.UserAppHelper;
import online.torranor.OnlineConfigManager;
import standin.StandInServer;

/**
 * Shared test steps: the stand-in server, online params, waiting and private state.
 */
public class TestSupport {

    /** Starts the stand-in server on a free loopback port and points the app's settings at it. */
    public static StandInServer startServer(String params, String ab) {
        // Same as below, with no OSS folder.
        return startServer(params, ab, null);
    }

    /** The same, with a folder of OSS files the server hands out. */
    public static StandInServer startServer(String params, String ab, File ossDir) {
        // Port 0 picks a free port. "CN" is the region the server reports.
        StandInServer server = StandInServer.start(0, params, ab, "CN", ossDir);
        String url = "http://127.0.0.1:" + server.getPort();
        // These static settings stay pointed at this server until the next startServer call.
        AdsConstant.HOST_DADS = url;
        AdsConstant.HOST_OSS = url;
        AdsConstant.HOST_REMOTECFG = url;
        AdsConstant.NDS_EVENT_TEST_SERVER = url;
        AdsConstant.NDS_INFO_TEST_SERVER = url;
        OnlineConfigManager.setBaseUrlStatic(OnlineConfigManager.getInstance(), url);
        return server;
    }

    /** Gives the SDK online params the way a sync reply does. */
    public static void setOnlineParams(String paramValueMap) {
        // Wrapped in a success reply and parsed the same way a real sync reply is.
        String reply = "{\"code\":\"0000\",\"paramValueMap\":" + paramValueMap + "}";
        OnlineConfigManager.parseSyncResponseStatic(OnlineConfigManager.getInstance(), UserAppHelper.getApplication(), reply);
    }

    /**
     * Polls every 50 ms and fails after 10 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    public static boolean received(StandInServer server, String text) {
        for (String line : server.received()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only fields declared on cls itself are found. Pass null as target for static fields.
     */
    public static Object get(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Same lookup as get. The new value is visible to the code under test at once.
     */
    public static void set(Object target, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
