package util;

import android.content.Context;

import java.util.Calendar;

import app.core.UserAppHelper;

/**
 * Counts the user's days from the first start: the first day is day 1.
 */
public class UserDayCounter {
    private static final UserDayCounter instance = new UserDayCounter();
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static UserDayCounter getInstance() {
        return instance;
    }

    /**
     * Calendar days, in the device's zone, from the first start to today, plus one.
     */
    public int getDayCount(Context context) {
        // The same calendar day gives 1. A first start at 23:00 yesterday gives 2 after one hour.
        // A first start in the future gives 1.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(InstallTimeProvider.getInstance().getFirstOpenTime(context));
        Calendar today = Calendar.getInstance();
        int days = 0;
        while (first.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || (first.get(Calendar.YEAR) == today.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR))) {
            // Stepping one day at a time handles year ends and leap years. The loop runs once per
            // elapsed day.
            first.add(Calendar.DAY_OF_YEAR, 1);
            days++;
        }
        return days + 1;
    }

    /**
     * Day counts start at 1, so 0 or less is invalid.
     */
    public boolean isValid(int dayCount) {
        return dayCount > 0;
    }

    public int getUserDay(int dayCount) {
        return dayCount;
    }

    /**
     * Whole 24-hour periods since the first start, plus one.
     */
    public int getUser24h(int dayCount) {
        // DAY_MS is 86,400,000. Example: 36 hours after the first start gives 36/24 = 1, plus one,
        // so 2.
        long first = InstallTimeProvider.getInstance().getFirstOpenTime(UserAppHelper.getApplication());
        return (int) ((System.currentTimeMillis() - first) / DAY_MS) + 1;
    }
}
