package startup;

import app.config.PerformanceTracker;

/**
 * 启动准备: the whole start flow is timed from here.
 */
public class StartupHelper {

    /**
     * Call first at start, since the total start time begins here.
     */
    public static void prepare() {
        PerformanceTracker.startEvent(PerformanceTracker.startTotalEventName);
    }
}
