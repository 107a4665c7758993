/*
 * AppFramework application that, only when shouldInitialize() holds, runs the framework's attach
 * and create steps. In onCreate it then starts Autopilot, session tracking, data analytics, sound
 * and battery modules and user property recording, and last registers itself for activity
 * callbacks. The session listener starts and pauses background music, logs play time and logs how
 * long device ids took to fetch. Activities in listed packages are made full screen and are put
 * back into full screen when the system shows the bars. Started and resumed activities get
 * resources adapted to a width of 360.
 */
package com.oblario.coin.cn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import androidx.multidex.MultiDex;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.common.analytics.AppAnalytics;
import com.oblario.coin.cn.common.utils.ActivityUtils;
import com.oblario.coin.cn.common.utils.TimeUtils;
import com.oblario.coin.cn.display.DisplayMetricsHelper;
import com.bridazo.test.module.batterymonitor.BatteryMonitor;
import com.oblario.coin.cn.main.feedback2.SoundManager;
import com.oblario.coin.cn.stats.UserPropertyRecorder;
import com.ia.glider.IdentityHelper;
import com.tormerio.app.flurry.FlurrySession;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.SessionTracker;
import com.tormerio.commons.identifier.DeviceIdentifier;
import com.selvivo.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.Autopilot;
import net.vallara.autopilot.AutopilotConfig;

public class FlowerApplication extends AppFramework implements Application.ActivityLifecycleCallbacks {

    /**
     * Set when a session starts and read when it ends to compute the play time.
     */
    private long launchTime;

	// Re-applies full screen once the system clears the fullscreen flag
	private static void applyImmersiveMode(Window window, int visibility) {
		// Bit 4 is the platform's FULLSCREEN visibility flag. Full screen is applied again only
		// once the system has cleared that bit.
		if (!((visibility & 4) == 0)) return;
		ActivityUtils.setFullScreen(window);
	}

	private static void setAutopilotUserId(String uniqueId, int typeCode) {
		// Only uniqueId is used; it becomes the Autopilot user id.
		Autopilot.getInstance().getUserProperties().edit().setUserId(uniqueId).apply();
	}

	private void registerLifecycleCallbacks() {
		registerActivityLifecycleCallbacks(this);
	}

	private void initDataAnalytics() {
		// The user id and channel are read from IdentityHelper on each call, not cached.
		DataAnalytics.setIdentityProvider(new DataAnalytics.IdentityProvider() {
			@Override
			public String getUserId() {
				return IdentityHelper.getUserId(AppFramework.getContext());
			}

			@Override
			public String getChannel() {
				return IdentityHelper.getChannel(AppFramework.getContext());
			}
		});

		// These topic names are handed to DataAnalytics unchanged, as extra topics.
		List<String> topics = new ArrayList<>();
		topics.add("topic-83i280utx");
		topics.add("topic-83wlr5r9u");
		topics.add("topic-83tv88sxp");
		topics.add("topic-l-846k4qm6f");
		topics.add("topic-8451ztyna");
		topics.add("topic-84vw9988o");

		DataAnalytics.setExtraTopics(topics);
	}

	private void initCoinModule() {
		UserPropertyRecorder userPropertyRecorder = new UserPropertyRecorder();
		userPropertyRecorder.recordEcpm();
		userPropertyRecorder.recordFontSize();
	}

	private void initSessionTracking() {
		SessionTracker sessionAppTracker = new SessionTracker(this, new SessionTracker.SessionListener() {
			@Override
			public void onSessionStart(int i) {
				FlurrySession.onSessionStart();
				TimeUtils.getStartTime();
				// launchTime is set on every session start, so each session's play time is counted
				// on its own.
				launchTime = System.currentTimeMillis();
				fetchDeviceIds();
				TimeUtils.refresh();
				SoundManager.getInstance().startBgm(AppFramework.getContext(), true);
			}

			@Override
			public void onSessionEnd(int i) {
				FlurrySession.onSessionEnd();
				// Integer division truncates; a session from 1,000 ms to 91,500 ms logs 90
				// seconds.
				AppAnalytics.trackPlayTime((int) ((System.currentTimeMillis() - launchTime) / 1000));
				SoundManager.getInstance().pauseBgm();
			}
		});
		// The Handler is bound to the thread that runs onCreate, which is the main thread.
		sessionAppTracker.start(new Handler());
	}

	private void initAutopilot() {
		// The builder is given an empty list.
		AutopilotConfig autopilotConfig = new AutopilotConfig.Builder(this, new ArrayList<>()).build();
		Autopilot.getInstance().start(autopilotConfig);

		Autopilot.getInstance().getUserProperties().edit().setEnabled(true).apply();

		// Whenever DeviceIdentifier hands back a unique id, it becomes the Autopilot user id.
		DeviceIdentifier.requestUniqueId((uniqueId, typeCode) -> setAutopilotUserId(uniqueId, typeCode));
	}

	private void initPlaceholder() {
	}

	private void initMainModule() {
		SoundManager.getInstance().init(this);
		BatteryMonitor.getInstance();
	}

	private void fetchDeviceIds() {
		// Each duration is logged only when its id is non-empty. The two use separate runOnce
		// tokens, so they are tracked apart.
		if (!TextUtils.isEmpty(DeviceIdentifier.getDeviceId())) {
			Preferences.getDefault().runOnce(FlowerApplication::reportImeiDuration, "TOKEN_FETCH_IMEI");
		}
		if (!TextUtils.isEmpty(DeviceIdentifier.getOaid())) {
			Preferences.getDefault().runOnce(FlowerApplication::reportOaidDuration, "TOKEN_FETCH_OAID");
		}
	}

	private static void reportOaidDuration() {
		// Whole seconds from TimeUtils.getStartTime() to now.
		DataAnalytics.logEvent("FETCH_OAID_SESSION", "duration_secs", (System.currentTimeMillis() - TimeUtils.getStartTime()) / 1000);
	}

	private static void reportImeiDuration() {
        DataAnalytics.logEvent("FETCH_IMEI_SESSION", "duration_secs", (System.currentTimeMillis() - TimeUtils.getStartTime()) / 1000);
	}

    @Override
	public String getConfigName() {
		return "config.ya";
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
        MultiDex.install(this);
		// MultiDex is installed whether or not the attach steps run.
		if (shouldInitialize()) {
			prepareOnAttach();
			completeOnAttach();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		String className = activity.getClass().getName();
		boolean flag;
		// Activities whose class names start with the app's package or one of the three listed
		// prefixes go on to the full-screen setup; any other activity returns early.
		if (className.startsWith(activity.getPackageName()) || className.startsWith("com.oblario.coin.cn") || className.startsWith("com.libquiz") || className.startsWith("org.cocos2dx.javascript")) {
			flag = false;
		} else {
			flag = true;
		}
		if (flag) {
			return;
		}
		Window window = activity.getWindow();
		ActivityUtils.setFullScreen(window);
		// The listener calls applyImmersiveMode again each time the system UI visibility changes.
		window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> applyImmersiveMode(window, visibility));
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Adapts again on resume as well as on start, so both entry points get the adjusted
		// resources.
		DisplayMetricsHelper.adaptWidth(activity.getResources(), 360);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		DisplayMetricsHelper.adaptWidth(activity.getResources(), 360);
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Autopilot starts before setUpOnCreate, and the callbacks are registered last. When
		// shouldInitialize() is false, no activity callbacks are received; only initPlaceholder
		// runs.
		if (shouldInitialize()) {
            prepareOnCreate();
            initAutopilot();
            setUpOnCreate();
            completeOnCreate();
            initSessionTracking();
			initDataAnalytics();
            initMainModule();
            initCoinModule();
            registerLifecycleCallbacks();
        }
        initPlaceholder();
	}
}
