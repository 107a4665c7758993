/*
 * Wraps the Mdid SDK to fetch an OAID and reduce each outcome to one string passed to
 * OaidListener, with an empty string meaning failure. Until it succeeds once, requestOaid reads a
 * PEM certificate from the app's assets and registers it with InitCert; the static loaded flag
 * then stops that step from repeating. Each request then calls InitSdk, whose callback hands back
 * the OAID. Return codes that lead to no callback are logged and answered with an empty string at
 * once, and in debug mode several of them throw instead.
 */
package com.tormerio.commons.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * wrapper of the Mdid OAID SDK
 */

public class OaidProvider {
    /**
     * Set only after InitCert accepts the certificate; a failure leaves it false so the next
     * request reads and checks the certificate again.
     */
    private static boolean loaded = false;
    static {
        try {
            // A load failure is swallowed so that loading this class never fails because of it.
            System.loadLibrary("nllvm1632808251147706677");
        } catch (Throwable ignore) {}
    }

    public interface OaidListener {
        void onValue(String oaid);
    }

    /**
     * Returns the asset's text with every line, the last included, ended by '\n'. On a read error
     * it throws in debug mode and otherwise returns an empty string; both streams are closed
     * either way.
     */
    private static String loadCertPem(Context context, String assetFileName) {
        StringBuilder pemContent = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getAssets().open(assetFileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                pemContent.append(line);
                pemContent.append('\n');
            }
            return pemContent.toString();
        } catch (IOException e) {
            if (AppFramework.debugMode) {
                throw new IllegalStateException("loadPemFromAssetFile failed: " + assetFileName + ", e=" + e);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * OAID 获取
     *
     * @param context {@link Context}
     * @param certFileName 证书文件名称
     * @param listener OAID 回调。{@link OaidListener#onValue(String)} 回调空串时，表示获取失败
     */
    public static void requestOaid(Context context, String certFileName, OaidListener listener) {
        // Without a listener there is nowhere to report to, so release builds just return.
        if (listener == null) {
            if (AppFramework.debugMode) {
                throw new RuntimeException("oaidListener is null");
            }
            return;
        }

        if (!loaded) {
            // On failure the request is answered with an empty OAID right away, and the next
            // request retries the certificate.
            loaded = MdidSdkHelper.InitCert(context, loadCertPem(context, certFileName));
            if (!loaded) {
                Logger.warn("MdidSdkWrapper", "getDeviceIds: cert init failed");
                if (AppFramework.debugMode) {
                    throw new RuntimeException("cert init failed");
                }
                listener.onValue("");
                return;
            }
        }

        int result = MdidSdkHelper.InitSdk(context, AppFramework.debugMode, new IIdentifierListener() {
            @Override
            public void onSupport(IdSupplier _supplier) {
                // Each failure inside this callback, including a throwing getOAID, becomes an
                // empty string passed to the listener.
                if (_supplier == null) {
                    Logger.warn("MdidSdkWrapper", "onSupport: supplier is null");
                    listener.onValue("");
                    return;
                }

                try {
                    String oaid;
                    oaid = _supplier.getOAID();
                    Logger.info("MdidSdkWrapper", "onSupport: OAID = " + oaid);

                    // A null OAID is also mapped to an empty string here.
                    if (TextUtils.isEmpty(oaid)) {
                        listener.onValue("");
                    } else {
                        listener.onValue(oaid);
                    }
                } catch (Throwable e) {
                    listener.onValue("");
                    return;
                }
            }
        });

        // InitSdk 返回码：只有异步延迟与同步成功时由 IIdentifierListener 回调结果
        if (result == 1008616) {
            Logger.warn("MdidSdkWrapper", "cert not init or check not pass");
            if (AppFramework.debugMode) {
                throw new RuntimeException("cert not init or check not pass");
            }
        } else if (result == 1008612) {
            Logger.warn("MdidSdkWrapper", "device not supported");
        } else if (result == 1008613) {
            Logger.warn("MdidSdkWrapper", "failed to load config file");
        } else if (result == 1008611) {
            Logger.warn("MdidSdkWrapper", "manufacturer not supported");
        } else if (result == 1008614) {
            // These two codes return without answering and leave the result to onSupport; every
            // other code reaches the empty answer at the end, unless debug mode throws first.
            Logger.info("MdidSdkWrapper", "result delay (async)");
            return;
        } else if (result == 1008610) {
            Logger.info("MdidSdkWrapper", "result ok (sync)");
            return;
        } else if (result == 1008615) {
            Logger.warn("MdidSdkWrapper", "sdk call error");
            if (AppFramework.debugMode) {
                throw new RuntimeException("sdk call error");
            }
        } else {
            Logger.warn("MdidSdkWrapper", "getDeviceIds: unknown code: " + result);
            if (AppFramework.debugMode) {
                throw new RuntimeException("unknown code: " + result);
            }
        }
        // Answers the caller for codes whose callback will not report, so the request does not
        // hang without a result.
        listener.onValue("");
    }
}
