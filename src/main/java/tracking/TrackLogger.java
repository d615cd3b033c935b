/*
 * Debug lines are logged only in debug mode; alerts are always logged at error level.
 */
package tracking;

import android.util.Log;

public class TrackLogger {

    /**
     * volatile so a switch made on one thread is seen by loggers on others.
     */
    private static volatile boolean debugMode;

    private TrackLogger() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void log(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void alert(String tag, String msg) {
        Log.e(tag, msg);
    }
}
