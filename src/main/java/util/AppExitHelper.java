package util;

import android.content.Context;

import statistic.StatisticHelper;

/**
 * Work done when the app exits: the queued statistics events are sent.
 */
public class AppExitHelper {

    public static void onExit(Context context) {
        NdLog.info("COM-AppExitHelper", "onExit");
        StatisticHelper.flushEvents();
    }
}
