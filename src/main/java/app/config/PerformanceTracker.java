/*
 * Times named startup events only when the online parameter enable_dbt_performance parses to a
 * nonzero int, forwarding each start and end to the shared PerformanceTimer so matching names
 * delimit one measurement.
 */
package app.config;

import com.common.common.CommonUtil;

import util.PerformanceTimer;
import util.PlatformStrings;

public class PerformanceTracker {
    public static String startTotalEventName = "dbt_start_total";   //全流程入口事件开始

    public static String gameActEventName = "dbt_gameAct";  //页面代码流程

    public static String onlineConfigEventName = "dbt_online_torranor";   //在线参数处理

    public static String appEventName = "dbt_appliction";     //app初始化流程

    /**
     * Read once when the class initializes, so a later change to the online parameter does not
     * turn timing on or off for this process.
     */
    private static boolean performanceEnabled = PlatformStrings.parseInt(CommonUtil.getOnlineConfigParams("enable_dbt_performance"),0)!=0;

    public static void startEvent(String event){
        if (performanceEnabled){
            PerformanceTimer.getInstance().start(event);
        }
    }

    public static void endEvent(String event){
        if (performanceEnabled){
            PerformanceTimer.getInstance().end(event);
        }
    }

}
