/*
 * Keeps per-user ints and strings in Preferences, storing each key as its MD5 and each string
 * value encrypted by AesCipher. Every call finds its store through getPreferences, which uses the
 * file name plus the current user token. With needReset, a read compares the key's saved date,
 * kept under its own hashed key in the same file, with today's date string and drops a value saved
 * on another day; saveDate writes that date when recordDate is set or when getInt resets.
 */
package com.oblario.coin.cn.common.pref

import com.oblario.coin.cn.common.http.crypto.AesCipher
import com.oblario.coin.cn.common.utils.TimeUtils
import com.oblario.coin.cn.main.profile.FlowerUserManager
import com.selvivo.util.Preferences
import java.math.BigInteger
import java.security.MessageDigest

/**
 * 提供带日期（按天重置所需）和用户标识后缀的存储使用接口
 */
object PrefStore {

    private const val KEY_DATE_PREFIX_ = "KEY_DATE_PREFIX_"

    /**
     * Maps each raw key to its MD5 so repeat calls skip hashing; it gains one entry per distinct
     * key and nothing here removes entries.
     */
    private val stringCache = HashMap<String, String>()
    /**
     * Keyed by file plus token, so after the token changes, calls open another store while the old
     * one stays cached.
     */
    private val prefsCache = HashMap<String, Preferences>()

    /**
     * Preferences are cached by the file name plus the user token, and each file is named by the
     * MD5 of that name, so every user gets a separate store.
     */
    private fun getPreferences(file: String): Preferences {
        val name = appendUserSuffix(file)
        var value = prefsCache[name]
        if (value == null) {
            value = Preferences.get(name.md5())
            prefsCache[name] = value
        }
        return value!!
    }

    fun putInt(file: String, key: String, value: Int, recordDate: Boolean = false) {
        getPreferences(file).putInt(key.md5Cached(), value)
        if (recordDate) {
            saveDate(file, key)
        }
    }

    fun putString(file: String, key: String, value: String, recordDate: Boolean = false) {
        getPreferences(file).putString(key.md5Cached(), encodeValue(value))
        if (recordDate) {
            saveDate(file, key)
        }
    }

    /**
     * On reset the counter is written as 1 along with today's date, so the first read on a new day
     * already counts as one.
     */
    fun getInt(file: String, key: String, needReset: Boolean): Int {
        if (needReset && !hasStoredToday(file, key)) {
            getPreferences(file).putInt(key.md5Cached(), 1)
            saveDate(file, key)
            return 1
        }
        return getPreferences(file).getInt(key.md5Cached())
    }

    fun getIntOrDefault(file: String, key: String, defaultValue: Int, needReset: Boolean = false): Int {
        if (needReset && !hasStoredToday(file, key)) {
            // Only the value is removed and the old date stays, so every reset read removes again
            // until a write with recordDate saves today's date.
            getPreferences(file).remove(key.md5Cached())
            return defaultValue
        }
        return getPreferences(file).getInt(key.md5Cached(), defaultValue)
    }

    fun getStringOrDefault(file: String, key: String, defaultValue: String, needReset: Boolean = false): String {
        if (needReset && !hasStoredToday(file, key)) {
            getPreferences(file).remove(key.md5Cached())
            return defaultValue
        }

        // A stored value that fails to decrypt comes back as an empty string, not as defaultValue.
        return getPreferences(file).getString(key.md5Cached(), null)?.let { decodeValue(it) } ?: defaultValue
    }

    /**
     * Adds one to the counter; with needReset a counter from an earlier day starts again at 1.
     */
    fun increment(file: String, key: String, needReset: Boolean) {
        // E.g. counter 5 saved yesterday: getIntOrDefault removes it and returns 0, so 1 is
        // written, and because recordDate follows needReset, today's date is saved too; a second
        // call today reads 1 and writes 2.
        putInt(file, key, getIntOrDefault(file, key, 0, needReset) + 1, needReset)
    }

    private fun hasStoredToday(file: String, key: String): Boolean {
        val today = TimeUtils.getYearMonthDayStr()
        val pref = getPreferences(file)
        val stored = pref.getString(dateKey(key), "")
        val storedDate = decodeValue(stored)

        return today == storedDate
    }

    private fun dateKey(key: String) = (KEY_DATE_PREFIX_ + key).md5()

    private fun saveDate(file: String, key: String) {
        val p = getPreferences(file)
        val k = dateKey(key)
        val today = TimeUtils.getYearMonthDayStr()
        p.putString(k, encodeValue(today))
    }

    // MD5 十六进制字符串，左侧补 0 至 32 位
    private fun String.md5(): String {
        val bytes = MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
        // BigInteger drops leading zero bits, so without the padding a digest starting with byte
        // 0x0f would give only 31 hex digits.
        return BigInteger(1, bytes).toString(16).padStart(32, '0')
    }

    private fun String.md5Cached() = stringCache.getOrPut(this) {
        md5()
    }

    private fun appendUserSuffix(file: String) = file + FlowerUserManager.INSTANCE.getToken()

    private fun decodeValue(v: String) = AesCipher.decrypt(v) ?: ""

    private fun encodeValue(v: String) = AesCipher.encrypt(v) ?: ""
}
