package online.torranor;

/**
 * The time corrected by the online params server, or the device time before any sync.
 */
public class TimeSource {

    public static long getTime() {
        long time = OnlineConfigManager.getInstance().getCorrectedServerTime();
        // 0 means no server time has been synced yet, so the device clock stands in.
        return time == 0L ? System.currentTimeMillis() : time;
    }
}
