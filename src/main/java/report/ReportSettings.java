package report;

/**
 * 上报设置: whether each network report is also logged.
 */
public class ReportSettings {
    /**
     * Off until setLogEnabled(true); it only adds NetworkReporter's log line.
     */
    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
