/*
 * Encrypts and decrypts text with AES, using the bytes of the identity provider's channel string
 * as the key, and carries ciphertext as Base64 text. EventReporter encrypts each upload body and
 * decrypts the server reply with the same key. Both methods return null on any failure, and
 * callers treat null as a reason to abandon the step.
 */
package com.brinotor.dataanalytics.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.brinotor.dataanalytics.DataAnalytics;
import com.brinotor.dataanalytics.DataAnalytics.IdentityProvider;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 */
public class CryptoUtils {
    private static final String TAG = "DA_CryptoUtils";

    /**
     * 将明文加密
     *
     * @param plainText 明文
     * @return 密文
     */
    public static String encrypt(String plainText) {
        Logger.debug(TAG, "encrypt()");
        IdentityProvider provider = DataAnalytics.getIdentityProvider();
        if (provider == null) {
            if (AppFramework.debug) {
                throw new RuntimeException("Please set DataAnalyticsListener");
            }
            return null;
        }
        String key = provider.getChannel();
        // In release builds an empty or null key is not rejected here. SecretKeySpec or
        // key.getBytes() then throws, and the catch returns null. A key whose byte length AES does
        // not accept (16, 24 or 32) fails at init in the same way.
        if (AppFramework.debug && TextUtils.isEmpty(key)) {
            throw new RuntimeException("Please config server url by config [libBrinoTor]->[SecretKey]");
        }
        try {
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Base64.DEFAULT wraps the output with line breaks, which the DEFAULT decoder in
            // decrypt accepts.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.debug(TAG, "encrypt exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * 将密文解密
     *
     * @param cipherText 密文
     * @return 明文
     */
    public static String decrypt(String cipherText) {
        Logger.debug(TAG, "decrypt()");
        try {
            // Unlike in encrypt, the debug exception below is raised inside the try, so the catch
            // turns it into a null return.
            IdentityProvider provider = DataAnalytics.getIdentityProvider();
            if (provider == null) {
                if (AppFramework.debug) {
                    throw new RuntimeException("Please set DataAnalyticsListener");
                }
                return null;
            }
            String key = provider.getChannel();

            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            byte[] cipherBytes = Base64.decode(cipherText.getBytes(), Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainBytes = cipher.doFinal(cipherBytes);
            // The plaintext is decoded as UTF-8, while encrypt takes bytes with the platform
            // default charset.
            return new String(plainBytes, Charset.forName("UTF-8"));
        } catch (Exception e) {
            Logger.debug(TAG, "decrypt exception: " + e.getMessage());
            return null;
        }
    }
}
