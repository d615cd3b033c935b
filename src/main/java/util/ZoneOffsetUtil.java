package util;

import java.util.TimeZone;

/**
 * The device zone's current offset from UTC, in hours.
 */
public class ZoneOffsetUtil {

    public static float getZoneOffset() {
        // Includes any daylight saving now in effect; e.g. UTC+05:30 gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }
}
