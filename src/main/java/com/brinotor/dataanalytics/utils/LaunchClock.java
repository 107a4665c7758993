package com.brinotor.dataanalytics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time of this launch, taken once when the class is first used and fixed for the process.
 */
public class LaunchClock {
    private static final long time = System.currentTimeMillis();

    public static long getTime() {
        return time;
    }

    /**
     * The local date as a number, for example 20240131.
     */
    public static int getDate() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time)));
    }

    /**
     * The local time as text, for example "2024-01-31 08:05:09".
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
