/*
 * Records analytics data by posting content-provider inserts to one background thread: user ids,
 * custom float properties, and events built from a key/value pair, a map or a flat list of string
 * pairs. Each public write returns at once, and its insert runs later on that thread in the order
 * the calls were posted. Event logging is dropped before posting when the remote Enable flag is
 * off, while user ids and custom properties are posted regardless. The identity provider and extra
 * topics are only held here for other code to read.
 */
package com.brinotor.dataanalytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.brinotor.dataanalytics.event.Event;
import com.brinotor.dataanalytics.event.info.AutopilotInfo;
import com.brinotor.dataanalytics.event.info.CustomInfo;
import com.brinotor.dataanalytics.event.info.UserInfo;
import com.brinotor.dataanalytics.db.EventProvider;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.utils.Logger;

import java.util.List;
import java.util.Map;

public class DataAnalytics {
	/**
	 * Bound to the looper of the thread started in the static block, so every Runnable posted
	 * below runs on that one thread, one at a time.
	 */
	private static Handler handler;
	/**
	 * Becomes true on the first setIdentityProvider call, even when the provider passed is null;
	 * nothing resets it.
	 */
	private static boolean initialized;
	private static DataAnalytics.IdentityProvider identityProvider;

	public interface IdentityProvider {
		public String getUserId();

		public String getChannel();
	}

	static {
		// The thread is started before its looper is taken; getLooper waits until the started
		// thread has created it.
		HandlerThread thread = new HandlerThread("dataanalytics_client");
        thread.start();
		handler = new Handler(thread.getLooper());
        initialized = false;
	}

	public static void setIdentityProvider(IdentityProvider idProvider) {
        initialized = true;
		DataAnalytics.identityProvider = idProvider;
	}

	public static void setUserId(final String userId) {
		Logger.info("DA_DataAnalytics", "setUserID(), user id = " + userId);
		// Null or empty ids are dropped before anything is posted.
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
                // Insert failures are swallowed in release builds; with AppFramework.debugging set
                // they are rethrown on the handler thread, not the caller's, and every posted
                // insert below follows this rule.
                try {
                    AppFramework.getContext().getContentResolver().insert(EventProvider.getUserIdUri(), UserInfo.toContentValues(userId));
                } catch (Exception e) {
                    if (AppFramework.debugging) {
                        throw e;
                    }
                }
			}
		});
	}

	public static void setCustomProperty(final String key, final float value) {
		Logger.info("DA_DataAnalytics", "setCustomProperty(), key = " + key + ", value = " + value);
		// Unlike the log methods, this posts with no empty-key check and no isEnabled check.
		handler.post(new Runnable() {
			@Override
			public void run() {
                try {
                    AppFramework.getContext().getContentResolver().insert(EventProvider.getCustomUri(), CustomInfo.toContentValues(key, value));
                } catch (Exception e) {
                    if (AppFramework.debugging) {
                        throw e;
                    }
                }
			}
		});
	}

	public static void logEvent(final String event, final String key, final long value) {
		Logger.info("DA_DataAnalytics", "log(), event name = " + event + ", key = " + key + ", value = " + value);
		if (TextUtils.isEmpty(event)) {
			return;
		}

        // The remote flag is read on the caller's thread at call time, so an event logged while it
        // is off is lost, not queued.
        if (!isEnabled()) {
            return;
        }

		handler.post(new Runnable() {
			@Override
			public void run() {
                try {
                    // The Event's JSON is built here on the handler thread, so its event_id time
                    // reflects when the insert runs, not when logEvent was called.
                    AppFramework.getContext().getContentResolver().insert(EventProvider.getEventsUri(), new Event(event, key, value).toContentValues());
                } catch (Exception e) {
                    if (AppFramework.debugging) {
                        throw e;
                    }
                }
			}
		});
	}

	public static void logEventWithMap(final String event, final Map<String, Object> map) {
		Logger.info("DA_DataAnalytics", "log(), event name = " + event + ", param map = " + map);
		if (TextUtils.isEmpty(event)) {
			return;
		}

        if (!isEnabled()) {
            return;
        }

		handler.post(new Runnable() {
			@Override
			public void run() {
                try {
                    AppFramework.getContext().getContentResolver().insert(EventProvider.getEventsUri(), new Event(event, map).toContentValues());
                } catch (Exception e) {
                    if (AppFramework.debugging) {
                        throw e;
                    }
                }
			}
		});
	}

	public static void logEventWithParams(final String event, final String... params) {
		Logger.info("DA_DataAnalytics", "log(), event name = " + event + ", params = " + params);
		if (TextUtils.isEmpty(event)) {
			return;
		}

        if (!isEnabled()) {
            return;
        }

		handler.post(new Runnable() {
			@Override
			public void run() {
                try {
                    AppFramework.getContext().getContentResolver().insert(EventProvider.getEventsUri(), new Event(event, params).toContentValues());
                } catch (Exception e) {
                    if (AppFramework.debugging) {
                        throw e;
                    }
                }
			}
		});
	}

	public static void setExtraTopics(List<String> topics){
		AutopilotInfo.setExtraTopics(topics);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static IdentityProvider getIdentityProvider() {
		return identityProvider;
	}

    private static boolean isEnabled() {
        // A false result stops every log method before it posts; setUserId and setCustomProperty
        // never consult it.
        final boolean enable = RemoteConfig.getBoolean(true, new String[] {"libBrinoTor", "Enable"});
        if (!enable) {
            Logger.warn("DA_DataAnalytics", "DataAnalytics no configured or disabled");
        }
        return enable;
    }
}
