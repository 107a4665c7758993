/*
 * Encrypts and decrypts strings with AES, using a key built from CipherKeys for the app context.
 * Ciphertext is carried as Base64. Both methods catch every exception and return null, so callers
 * must handle a null result.
 */
package com.oblario.coin.cn.common.http.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.ia.glider.CipherKeys;
import com.tormerio.app.framework.AppFramework;

public class AesCipher {

    public static String encrypt(String string) {
        try {
            //构建密钥
            SecretKeySpec key = new SecretKeySpec(CipherKeys.create(AppFramework.getContext()).getBytes(), "AES");
            //创建密码器
            Cipher cipher = Cipher.getInstance("AES");
            //初始化
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // NO_WRAP keeps the Base64 output on a single line with no newline characters.
            return Base64.encodeToString(cipher.doFinal(string.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String string) {
        try {
            //构建密钥
            SecretKeySpec key = new SecretKeySpec(CipherKeys.create(AppFramework.getContext()).getBytes(), "AES");
            //创建密码器
            Cipher cipher = Cipher.getInstance("AES");
            //解密
            byte[] base64Data = Base64.decode(string.getBytes(), Base64.DEFAULT);

            //初始化
            cipher.init(Cipher.DECRYPT_MODE, key);
            // A wrong key or damaged ciphertext makes doFinal throw, which also ends in a null
            // result.
            byte[] decryptData = cipher.doFinal(base64Data);

            return new String(decryptData, StandardCharsets.UTF_8);

        } catch (Exception e) {
            return null;
        }
    }
}
