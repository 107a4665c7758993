/*
 * Keeps the display rules and bookkeeping for the pop-up window in one singleton, with every
 * counter stored in the pref_file_red_package_notification preferences file. NotificationActivity
 * calls recordShow when the window appears and recordClick, recordClose or recordDisappear as it
 * leaves. shouldShow reads back the values those methods write: last show time, today's show
 * count, click date and close count. getLayoutRes maps the remote notification_style value to a
 * layout.
 */
package com.oblario.coin.cn.main.notification;

import com.oblario.coin.cn.analytics.ActionManager;
import com.oblario.coin.cn.common.pref.PrefStore;
import com.oblario.coin.cn.common.utils.DateUtils;
import com.oblario.coin.cn.main.profile.FlowerUserManager;
import com.brinotor.dataanalytics.DataAnalytics;
import com.tormerio.commons.utils.Logger;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Preferences;

import net.vallara.autopilot.Autopilot;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class NotificationHelper {
  public static final NotificationHelper INSTANCE;
  private static final String TAG = NotificationHelper.class.getSimpleName() + ".TAG";

  private NotificationHelper() {
  }

  /**
   * Checks the conditions in order and logs the first that blocks: no login token, daily_active
   * already counted, clicked today, three or more closes, interval not yet elapsed, daily maximum
   * reached. When every check passes it returns without logging. The Chance event is logged on
   * every call, before any check.
   */
  public final void shouldShow() {
    DataAnalytics.logEventWithParams("ExternalWindow", "WindowAction", "Chance");
    Logger.log(TAG, "sound = " + Autopilot.getInstance().getTopic("topic-84vw9988o").getString("notification_pop_up_sound", "quiet"));
    String message;
    if (!FlowerUserManager.INSTANCE.hasToken()) {
      message = "user is not logged in";
    } else if (ActionManager.INSTANCE.getActionCount("daily_active") > 0) {
      message = "today already launched";
    } else if (DateUtils.isSameDay(Preferences.get("pref_file_red_package_notification").getLong("pref_key_click_date", 0L), DateUtils.currentTimeMillis())) {
      message = "today already clicked";
    } else {
      Logger.log(TAG, "user already close times : " + Preferences.get("pref_file_red_package_notification").getInt("pref_key_close_count", 0));
      if (Preferences.get("pref_file_red_package_notification").getInt("pref_key_close_count", 0) >= 3) {
        message = "user already close 3 times";
      } else if (DateUtils.currentTimeMillis() - Preferences.get("pref_file_red_package_notification").getLong("pref_key_last_show_time_long", 0L) < Autopilot.getInstance().getTopic("topic-84vw9988o").getDouble("notification_interval_hour", 4.0D) * 3600 * 1000) {
        Logger.log(TAG, "last show time : " + DateUtils.formatTime(Preferences.get("pref_file_red_package_notification").getLong("pref_key_last_show_time_long", 0L)));
        Logger.log(TAG, "current time : " + DateUtils.formatTime(DateUtils.currentTimeMillis()));
        Logger.log(TAG, "notification_interval_hour : " + Autopilot.getInstance().getTopic("topic-84vw9988o").getDouble("notification_interval_hour", 4.0D));
        message = "notification_interval_hour not valid";
      } else {
        int todayShowCount = PrefStore.INSTANCE.getIntOrDefault("pref_file_red_package_notification", "pref_key_today_show_count", 0, true);
        double maxDailyCount = Autopilot.getInstance().getTopic("topic-84vw9988o").getDouble("max_daily_notification_numbers", 0.0D);
        // Compares an int count with a double limit; with the default limit 0.0 a count of 0
        // already meets it, so this check blocks unless the remote value is above zero.
        if (!(todayShowCount >= maxDailyCount)) {
          return;
        }

        message = "max_daily_notification_numbers not valid";
      }
    }

    Logger.log(TAG, message);
  }

  public final void recordShow(String withdrawTag) {
    // The last show time feeds the interval check and the UserCloseTime of later close and
    // disappear events.
    Preferences.get("pref_file_red_package_notification").putLong("pref_key_last_show_time_long", DateUtils.currentTimeMillis());
    PrefStore.INSTANCE.increment("pref_file_red_package_notification", "pref_key_today_show_count", true);
    // The total show count is incremented and the new value is sent with the event.
    Autopilot.getInstance().getTopic("topic-84vw9988o").logEvent("external_window_show", Double.valueOf(Preferences.get("pref_file_red_package_notification").incrementAndGetInt("pref_key_show_count")));
    DataAnalytics.logEventWithParams("ExternalWindow", "WindowName", withdrawTag.length() > 0 ? "WithdrawReminder" : "ActiveReward", "WindowAction", "Show");
  }

  public final int getLayoutRes() {
    String style = Autopilot.getInstance().getTopic("topic-84vw9988o").getString("notification_style", "bottom_bar");
    // Top bar is the fallback for a null or unrecognized style, even though the config default is
    // bottom_bar.
    int layoutRes = R.layout.notification_topbar;
    if (style != null) {
      // Each case checks the string hash and then equals, so a hash match with a different string
      // still keeps the fallback.
      switch(style.hashCode()) {
      case -1682229249:
        if (style.equals("bottom_bar")) {
          layoutRes = R.layout.notification_bottombar;
        }
        break;
      case -1139557847:
        if (style.equals("top_bar")) {
          layoutRes = R.layout.notification_topbar;
        }
        break;
      case -817712535:
        if (style.equals("middle_bar")) {
          layoutRes = R.layout.notification_middlebar;
        }
        break;
      case -157152051:
        if (style.equals("small_redpackage")) {
          layoutRes = R.layout.notification_smallredpackage;
        }
        break;
      case 1334550324:
        if (style.equals("big_redpackage")) {
          layoutRes = R.layout.notification_bigredpackage;
        }
      }
    }

    return layoutRes;
  }

  public final void recordClick(String withdrawTag) {
    // Clearing the close count restarts the three-close limit, and the click date makes shouldShow
    // block for the rest of that day.
    Preferences.get("pref_file_red_package_notification").remove("pref_key_close_count");
    Preferences.get("pref_file_red_package_notification").putLong("pref_key_click_date", DateUtils.currentTimeMillis());
    Autopilot.getInstance().getTopic("topic-84vw9988o").logEvent("external_window_click", Double.valueOf(Preferences.get("pref_file_red_package_notification").incrementAndGetInt("pref_key_click_count")));
    DataAnalytics.logEventWithParams("ExternalWindow", "WindowName", withdrawTag.length() > 0 ? "WithdrawReminder" : "ActiveReward", "WindowAction", "Click");
    Preferences.get("pref_file_red_package_notification").putString("pref_key_reward_tag", withdrawTag);
  }

  public final void recordClose(String withdrawTag) {
    // Each close bumps the count that shouldShow caps at 3. UserCloseTime is whole seconds since
    // the last show, truncated: shown 7500 ms ago reports 7.
    Autopilot.getInstance().getTopic("topic-84vw9988o").logEvent("external_window_close", Double.valueOf(Preferences.get("pref_file_red_package_notification").incrementAndGetInt("pref_key_close_count")));
    DataAnalytics.logEventWithMap("ExternalWindow", MapsKt.hashMapOf(TuplesKt.to("WindowName", withdrawTag.length() > 0 ? "WithdrawReminder" : "ActiveReward"), TuplesKt.to("WindowAction", "Close"), TuplesKt.to("UserCloseTime", Long.valueOf((DateUtils.currentTimeMillis() - Preferences.get("pref_file_red_package_notification").getLong("pref_key_last_show_time_long", 0L)) / 1000))));
  }

  public final void recordDisappear(String withdrawTag) {
    // Logs the same fields as recordClose but leaves the close count alone, so a window that times
    // out does not count toward the limit.
    DataAnalytics.logEventWithMap("ExternalWindow", MapsKt.hashMapOf(TuplesKt.to("WindowName", withdrawTag.length() > 0 ? "WithdrawReminder" : "ActiveReward"), TuplesKt.to("WindowAction", "Disappear"), TuplesKt.to("UserCloseTime", Long.valueOf((DateUtils.currentTimeMillis() - Preferences.get("pref_file_red_package_notification").getLong("pref_key_last_show_time_long", 0L)) / 1000))));
  }

  static {
    INSTANCE = new NotificationHelper();
  }
}
