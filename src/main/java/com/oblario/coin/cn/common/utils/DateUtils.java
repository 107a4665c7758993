/*
 * Static date helpers that use the device's default time zone and calendar, so day boundaries
 * follow local midnight.
 */
package com.oblario.coin.cn.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Matching year and day of year means two times on the same local date are equal; 31 Dec
        // and 1 Jan differ through the year.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, currentTimeMillis());
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String formatDate(long time) {
        // Minute precision, unlike formatTime, which includes seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * A millisecond count is formatted; any other text is returned as it is.
     */
    public static String formatDate(String time) {
        try {
            return formatDate(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static long secondsUntilNextDay() {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(currentTimeMillis());
        // At 23:30:00, adding a day and then zeroing the clock fields gives 00:00:00 the next day,
        // 1800 seconds away.
        next.add(Calendar.DAY_OF_YEAR, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The clock is read again here and integer division drops any part second, so the result
        // can be a second short.
        return (next.getTimeInMillis() - currentTimeMillis()) / 1000;
    }
}
