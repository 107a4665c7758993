/*
 * Static time helpers: a start time held in memory for the process, plus timestamps kept in the
 * default Preferences store. refresh records the first session of each calendar day by comparing a
 * stored yyyyMMdd string with today's. Every stored long reads as 0 until something writes it, so
 * callers must treat 0 as "never recorded".
 */
package com.oblario.coin.cn.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.selvivo.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间记录：启动时间、首次启动、当天首个会话
 */
public final class TimeUtils {
    /**
     * 0 means not set yet; only getStartTime writes it.
     */
    private static long startTime;

    private TimeUtils() {
    }

    /**
     * The first call fixes the start time of the process.
     */
    public static long getStartTime() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        return startTime;
    }

    /**
     * Called at each session start: the first session of a day records its start time.
     */
    public static void refresh() {
        Preferences prefs = Preferences.getDefault();
        String today = getYearMonthDayStr();
        // An empty default makes the very first call write. When the stored day differs from
        // today, both keys are overwritten; later calls on the same day write nothing.
        if (!today.equals(prefs.getString("pref_today_first_session_day", ""))) {
            prefs.putString("pref_today_first_session_day", today);
            prefs.putLong("pref_today_first_session_time", System.currentTimeMillis());
        }
    }

    public static String getYearMonthDayStr() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(getCurrentTime()));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Written by AppPrefs.onFirstLaunch; 0 before that.
     */
    public static long getFirstLaunchTime() {
        return Preferences.getDefault().getLong("pref_first_launch_time", 0L);
    }

    public static long getTodayFirstSessionTime() {
        // Returns 0 until refresh has run once.
        return Preferences.getDefault().getLong("pref_today_first_session_time", 0L);
    }

    public static long getLastRewardVideoTime() {
        // Returns 0 when the key has never been stored.
        return Preferences.getDefault().getLong("pref_last_reward_video_time", 0L);
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list counts as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only IMPORTANCE_FOREGROUND counts, so a process that is merely visible or running a
            // foreground service reads as false.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
