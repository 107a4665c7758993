/*
 * Picks, caches and persists one identifier for the device, plus a separately kept OAID, both held
 * in static fields and in the "framework_application" preference store. init loads the saved
 * values, then requestUniqueId either reports the cached id at once or runs fetchUniqueId.
 * fetchUniqueId tries the telephony device id (below Android Q), then the OAID, then the Android
 * ID, then a random UUID, and saves the winner with its type code. Results may arrive
 * asynchronously through the OAID callback, so getUniqueId and getOaid can return an empty string
 * until a fetch has finished. In debug mode every public accessor throws if init has not run.
 */
package com.tormerio.commons.identifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.scheduler.HandlerProvider;
import com.tormerio.commons.storage.PreferenceStorage;
import com.tormerio.commons.utils.Logger;

import java.util.UUID;

/**
 * Common method to get device id on Android.
 */

public class DeviceIdentifier {
	/**
	 * Type code of uniqueId as listed on IdentifierListener; -1 means nothing has been loaded or
	 * fetched yet.
	 */
	private static int idType = -1;
	private static String uniqueId = "";

	/**
	 * Kept apart from uniqueId because a uniqueId based on the device id still gets an OAID
	 * fetched alongside it.
	 */
	private static String oaid = "";
	private static boolean initialized;
	/**
	 * Asset name of the certificate handed to OaidProvider; init overwrites it before its own
	 * fetch starts.
	 */
	private static String certFileName = "oaid_cert.pem";

	public static void initDefault() {
		init("oaid_cert.pem");
	}

	/**
	 * Loads the persisted values first, so the requestUniqueId call at the end sees a cached id
	 * and skips the fetch chain. initialized is set before that call because requestUniqueId
	 * throws in debug mode otherwise.
	 */
	public static void init(String certFileName) {
		DeviceIdentifier.certFileName = certFileName;
		PreferenceStorage preference = PreferenceStorage.open("framework_application");
		uniqueId = preference.getString("hs.app.application.uniqueId", "");
		idType = preference.getInt("hs.app.application.uniqueId.type", -1);
		oaid = preference.getString("hs.app.application.oaid", "");
		initialized = true;
		requestUniqueId(null);
	}

	/**
	 * With a cached id the listener is called synchronously. Otherwise it is called once
	 * fetchUniqueId produces a result, which may come later from the OAID SDK's callback.
	 */
	public static void requestUniqueId(final IdentifierListener listener) {
		if (AppFramework.debugMode && !initialized) {
			throw new RuntimeException("not init HSIdentifierMgr");
		}

		if (!TextUtils.isEmpty(uniqueId)) {
			if (listener != null){
				listener.onResult(uniqueId, idType);
			}
			// Runs only on the cached path; a value that fails isValidId leaves oaid empty, so the
			// next call tries again.
			if (TextUtils.isEmpty(oaid)){
				// 对 uniqueId 进行首次兼容
				// 当 oaid 仍为 空 时，表明首次兼容，开始兼容 oaid
				fetchOaid(AppFramework.getContext(), new IdCallback() {
					@Override
					public void onValue(String value) {
						if (isValidId(value)){
							oaid = value;
							PreferenceStorage.open("framework_application").putString("hs.app.application.oaid", value);
						}
					}
				});
			}
			return;
		}

		fetchUniqueId(new IdentifierListener() {
			@Override
			public void onResult(String id, final int type) {
				// The id and its type are written to storage before the fields change and the
				// listener runs, so a later start reuses this id even if the listener throws.
				final PreferenceStorage storage = PreferenceStorage.open("framework_application");
				storage.putString("hs.app.application.uniqueId", id);
				storage.putInt("hs.app.application.uniqueId.type", type);

				uniqueId = id;
				idType = type;

				if (listener != null){
					listener.onResult(id, type);
				}

				// Types 2 and 0 start no OAID fetch here, because fetchUniqueId only returns them
				// after the OAID already came back invalid.
				if (3 == type) {
					// 类型 3 时 uniqueId 本身就是 oaid，直接保存
					oaid = id;
					storage.putString("hs.app.application.oaid", oaid);
				} else if (1 == type){
					// oaid 存在，则不进行对 oaid 的请求
					if (TextUtils.isEmpty(oaid)) {
						fetchOaid(AppFramework.getContext(), new IdCallback() {
							@Override
							public void onValue(String value) {
								if (isValidId(value)) {
									oaid = value;

									// oaid 还是要自己存的
									storage.putString("hs.app.application.oaid", oaid);
								}
							}
						});
					}
				}
			}
		});
	}

	public static String getUniqueId() {
		if (AppFramework.debugMode && !initialized) {
			throw new RuntimeException("not init HSIdentifierMgr");
		}
		return uniqueId;
	}

	public static String getOaid() {
		if (AppFramework.debugMode && !initialized) {
			throw new RuntimeException("not init HSIdentifierMgr");
		}
		return oaid;
	}
	
	/**
	 * Returns an empty string instead of null when the telephony call fails or throws, so callers
	 * can pass the result straight to isValidId.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"}) 
	public static String getDeviceId() {
		if (AppFramework.debugMode && !initialized) {
			throw new RuntimeException("not init HSIdentifierMgr");
		}
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) AppFramework.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		return deviceId == null ? "" : deviceId;
	}

	public static String getAndroidId() {
		if (AppFramework.debugMode && !initialized) {
			throw new RuntimeException("not init HSIdentifierMgr");
		}
		String androidId = null;
		try {
			// Any failure reading the setting is printed and mapped to an empty string.
			androidId = Settings.System.getString(AppFramework.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
		return androidId == null ? "" : androidId;
	}

	/**
	 * Answers through callback with an empty string below Lollipop or when setting up the request
	 * throws; otherwise it passes on whatever OaidProvider reports.
	 */
	private static void fetchOaid(Context context, final IdCallback callback) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			callback.onValue( "");
			return;
		}

		try {
		    final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("getOaid timeout");
                }
            };

			// In debug mode, if no answer arrives within 6 seconds the main thread crashes; the
			// answer removes this runnable first.
			if (AppFramework.debugMode) {
                // 先启动超时
                HandlerProvider.getMainHandler().postDelayed(timeoutRunnable, 6 * 1000);
            }

			OaidProvider.requestOaid(context, certFileName, new OaidProvider.OaidListener() {

				@Override
				public void onValue(String oaid) {
					callback.onValue(oaid);

                    // 超时移除
                    if (AppFramework.debugMode) {
                        HandlerProvider.getMainHandler().removeCallbacks(timeoutRunnable);
                    }
				}
			});
		} catch (Throwable e) {
			// The caller still gets an empty answer before the error is rethrown in debug builds.
			callback.onValue( "");
			if (Logger.isDebugging()) {
				throw e;
			}
		}
	}

	/**
	 * Example on Android 9 with a device id of "000000000000000": the id fails isValidId, the OAID
	 * is tried next, and if that is empty too the Android ID is used as type 2. A random UUID of
	 * type 0 is the last resort.
	 */
	private static void fetchUniqueId(final IdentifierListener listener) {
		Context context = AppFramework.getContext();

		// From Android Q on the device id is never read here, so the chain starts at the OAID.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// 判断 deviceId 是否可用，以便走不同唯一id的分支。
            String deviceId = getDeviceId();
            if (isValidId(deviceId)) {
                listener.onResult(deviceId, 1);
                return;
            }
		}

		fetchOaid(context, new IdCallback() {
			@Override
			public void onValue(String value) {
                if (isValidId(value)) {
                    listener.onResult(value, 3);
                    return;
                }
				String androidId = getAndroidId();
				if (isValidId(androidId)) {
					listener.onResult(androidId, 2);
				} else {
					listener.onResult(UUID.randomUUID().toString(), 0);
				}
			}
		});
	}

	/**
	 * Rejects null, empty ids and ids made only of '0' and '-', such as
	 * "00000000-0000-0000-0000-000000000000"; "0a-0" passes because 'a' is neither.
	 */
	private static boolean isValidId(String id) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		char[] chars = id.toCharArray();
		for (char aChar : chars) {
			if ('0' != aChar && '-' != aChar) {
				return true;
			}
		}
		return false;
	}

	private interface IdCallback {
		void onValue(String id);
	}

	/**
	 * typeCode: 0 随机 UUID，1 deviceId，2 androidId，3 oaid
	 */
	public interface IdentifierListener {
		void onResult(String uniqueId, int typeCode);
	}

}
