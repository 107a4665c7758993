/*
 * Shows a timed pop-up window for a red-package or withdraw reminder, throttled so it cannot
 * reappear within 15 seconds of the previous show or close. onCreate checks the static create and
 * finish timestamps, then inflates the layout chosen by NotificationHelper, records the show,
 * binds close and content clicks, and starts a countdown that reposts itself on the main thread
 * each second. The content click, close click and countdown expiry each report to
 * NotificationHelper before calling finish, which stamps lastFinishTime unless the launch was
 * rejected.
 */
package com.oblario.coin.cn.main.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblario.coin.cn.BaseActivity;
import com.oblario.coin.cn.common.config.ConfigManager;
import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.oblario.coin.cn.main.feedback2.SoundManager;
import com.oblario.coin.cn.main.login.LaunchActivity;
import com.tormerio.commons.utils.Logger;
import com.selvivo.util.MainThread;
import com.selvivo.util.Navigator;
import com.vioet.leo.coin.cn.R;

import java.util.HashMap;

import net.vallara.autopilot.Autopilot;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NotificationActivity extends BaseActivity {
  public static final Companion Companion = new Companion(null);
  private static final String TAG = NotificationActivity.class.getSimpleName() + ".TAG";
  /**
   * Shared by every instance in the process; -1 means none yet, which the throttle in onCreate
   * treats as not too frequent.
   */
  private static long lastCreateTime = -1L;
  private static long lastFinishTime = -1L;
  private HashMap viewCache;
  /**
   * Set only for a launch rejected in onCreate, so finish leaves lastFinishTime alone and the
   * rejection does not extend the cooldown.
   */
  private boolean forceFinish;

  /**
   * Returns an empty string when the extra is missing, so callers test length without a null
   * check; a non-empty tag selects the withdraw variant in the title and analytics.
   */
  private final String getWithdrawTag() {
    String tag = getIntent().getStringExtra("extra_withdraw_tag");
    return tag != null ? tag : "";
  }

  private final void bindContentListener(View view) {
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View clicked) {
          // recordClick runs before finish and clears the stored close count.
          Navigator.startActivity(NotificationActivity.this, LaunchActivity.class);
          NotificationHelper.INSTANCE.recordClick(getWithdrawTag());
          finish();
        }
      });
    }
  }

  private final void bindCloseListener(View view) {
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View clicked) {
          NotificationHelper.INSTANCE.recordClose(getWithdrawTag());
          finish();
        }
      });
    }
  }

  /**
   * Displays the smaller of second and maxSeconds while maxSeconds is not negative, then leaves
   * the text as is; the window closes once second drops below zero. Example with 12 and 10: it
   * shows 10s, 9s and so on down to 0s at second 2, keeps 0s for two ticks, then at -1 records a
   * disappear and finishes. Without a count_down view no tick is posted, so the window never
   * closes on its own.
   */
  private final void showCountDown(final int second, final int maxSeconds) {
    if (second < 0) {
      NotificationHelper.INSTANCE.recordDisappear(getWithdrawTag());
      finish();
    } else {
      TextView countDownView = findViewById(R.id.count_down);
      if (countDownView != null) {
        StringBuilder builder;
        if (second < maxSeconds) {
          builder = new StringBuilder();
          countDownView.setText(builder.append(second).append('s').toString());
        } else if (maxSeconds >= 0) {
          builder = new StringBuilder();
          countDownView.setText(builder.append(maxSeconds).append('s').toString());
        }

        // Ticks once per second until the count reaches below zero
        MainThread.postDelayed(new Runnable() {
          @Override
          public final void run() {
            // A tick posted before destruction stops here instead of touching the destroyed
            // activity.
            if (!isDestroyed()) {
              tickCountDown(NotificationActivity.this, second - 1, maxSeconds - 1);
            }
          }
        }, 1000L);
      }
    }
  }

  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  public void finish() {
    super.finish();
    if (!this.forceFinish) {
      lastFinishTime = System.currentTimeMillis();
    }

  }

  @Override
  public void onBackPressed() {
    // Back is honored only under the except_window close area; otherwise the press is ignored.
    if (Intrinsics.areEqual(Autopilot.getInstance().getTopic("topic-84vw9988o").getString("notification_close_area", "except_window"), "except_window")) {
      super.onBackPressed();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    long currentTime = System.currentTimeMillis();
    long createTime = lastCreateTime;
    boolean tooFrequent;
    // Shown again within 15 seconds of the last show or close
    if (createTime != -1L && currentTime >= createTime) {
      long finishTime = lastFinishTime;
      if (currentTime >= finishTime) {
        long minInterval = 15000;
        if (currentTime - createTime < minInterval || currentTime - finishTime < minInterval) {
          tooFrequent = true;
        } else {
          tooFrequent = false;
        }
      } else {
        tooFrequent = false;
      }
    } else {
      tooFrequent = false;
    }

    if (tooFrequent) {
      this.forceFinish = true;
      Logger.log(TAG, "force finish");
      this.finish();
    } else {
      lastCreateTime = System.currentTimeMillis();
      this.setContentView(NotificationHelper.INSTANCE.getLayoutRes());
      NotificationHelper.INSTANCE.recordShow(getWithdrawTag());
      TextView titleView = this.findViewById(androidx.core.R.id.title);
      if (titleView != null) {
        titleView.setText(this.getWithdrawTag().length() > 0 ? com.ixvirel.coin.cn.R.string.notification_title_withdraw : com.ixvirel.coin.cn.R.string.notification_title_red_package);
      }

      View closeArea;
      // Under except_window both the close button and the background dismiss the window; otherwise
      // only the close button does.
      if (Intrinsics.areEqual(Autopilot.getInstance().getTopic("topic-84vw9988o").getString("notification_close_area", "except_window"), "except_window")) {
        this.bindCloseListener(this.findViewById(R.id.close));
        closeArea = this.findViewById(R.id.bg);
      } else {
        closeArea = this.findViewById(R.id.close);
      }

      this.bindCloseListener(closeArea);
      this.bindContentListener(this.findViewById(R.id.view));
      // The double is truncated, so 5.9 counts down from 5; a negative value closes the window on
      // the first call.
      int seconds = (int) Autopilot.getInstance().getTopic("topic-84vw9988o").getDouble("notification_automatically_close_second", 5.0D);
      ConfigData.ClientConfigBean.DailyNotificationBean dailyNotification = ConfigManager.instance.getDailyNotification();
      int triggerSeconds;
      if (dailyNotification != null) {
        triggerSeconds = dailyNotification.count_down_trigger_seconds;
      } else {
        triggerSeconds = 10;
      }

      this.showCountDown(seconds, triggerSeconds);
      String sound = Autopilot.getInstance().getTopic("topic-84vw9988o").getString("notification_pop_up_sound", "quiet");
      if (!StringsKt.equals(sound, "quiet", false)) {
        SoundManager.getInstance().playEffect(SoundManager.SoundEffect.dailynotification);
      }

    }
  }

  public static final String getRewardTag(NotificationActivity activity) {
    return activity.getWithdrawTag();
  }

  public static final void tickCountDown(NotificationActivity activity, int second, int maxSeconds) {
    activity.showCountDown(second, maxSeconds);
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
