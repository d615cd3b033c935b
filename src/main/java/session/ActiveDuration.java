/*
 * Singleton whose clock starts at its first getInstance call and reports the time passed since
 * then.
 */
package session;

import android.os.SystemClock;

public class ActiveDuration {

    private static ActiveDuration instance;

    private final long startTime;

    private ActiveDuration() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static synchronized ActiveDuration getInstance() {
        if (instance == null) {
            instance = new ActiveDuration();
        }
        return instance;
    }

    /**
     * Milliseconds since this instance was made, as a decimal string.
     */
    public String getDuration() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes; made
        // at 5000 ms and read at 65000 ms gives "60000".
        return String.valueOf(SystemClock.elapsedRealtime() - startTime);
    }
}
