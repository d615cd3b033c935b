/*
 * Times named events with the monotonic elapsedRealtime clock. start records a start time per
 * name, replacing any earlier one; end removes it and reports the elapsed milliseconds through
 * EventReporter under _duration_ms.
 */
package util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import stats.EventReporter;

/**
 * Times named events: end reports the time since start.
 */
public class PerformanceTimer {
    private static final PerformanceTimer instance = new PerformanceTimer();
    private final Map<String, Long> starts = new HashMap<>();

    public static PerformanceTimer getInstance() {
        return instance;
    }

    public synchronized void start(String event) {
        starts.put(event, SystemClock.elapsedRealtime());
    }

    /**
     * An event that was not started is not reported.
     */
    public void end(String event) {
        Long start;
        // Only the map access is locked, so the report is made outside the lock; removing the
        // entry means each start is reported at most once.
        synchronized (this) {
            start = starts.remove(event);
        }
        if (start != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("_duration_ms", SystemClock.elapsedRealtime() - start);
            EventReporter.reportEvent(event, map, 1);
        }
    }
}
