package util;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import statistic.StatisticHelper;

/**
 * Work done when the app exits: the queued statistics events are sent, waiting at most 2 s.
 */
public class AppExitHelper {

    public static void onExit(Context context) {
        NdLog.info("COM-AppExitHelper", "onExit");
        Future<?> sent = StatisticHelper.flushEvents();
        try {
            // null means there is nothing to wait for.
            if (sent != null) {
                // A timeout, interruption or send failure is only logged; the wait ends after 2 s.
                sent.get(2, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            NdLog.info("COM-AppExitHelper", "events not all sent before exit: " + e);
        }
    }
}
