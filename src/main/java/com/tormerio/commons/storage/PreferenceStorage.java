/*
 * Thin wrapper that opens a named MMKV file and maps typed getters and setters straight onto it,
 * with no key prefix. open uses multi-process mode and the deprecated openLegacy uses
 * single-process mode. Each call builds a new wrapper around MMKV.mmkvWithID, and MMKV has to be
 * initialized, as StorageBase.init does, before either is used.
 */
package com.tormerio.commons.storage;

import com.tencent.mmkv.MMKV;

/**
 * 供应用使用的SP
 */

public class PreferenceStorage extends StorageBase {

    private MMKV mmkv;

    private String name;

    public static PreferenceStorage open(String name) {
        return new PreferenceStorage(name, MMKV.MULTI_PROCESS_MODE);
    }

    @Deprecated
    public static PreferenceStorage openLegacy(String name) {
        return new PreferenceStorage(name, MMKV.SINGLE_PROCESS_MODE);
    }

    private PreferenceStorage(String name, int mode) {
        this.name = name;
        mmkv = MMKV.mmkvWithID(name, mode);
    }

    @SuppressWarnings("unused")
    public float getFloat(String key, float defaultValue) {
        return mmkv.decodeFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mmkv.decodeInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mmkv.decodeLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mmkv.decodeString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return mmkv.decodeBool(key, defaultValue);
    }

    /**
     * Like the other put methods here, this drops the boolean returned by encode, unlike
     * MemoryStorage, which reports failed writes.
     */
    @SuppressWarnings("unused")
    public void putFloat(String key, float value) {
        mmkv.encode(key, value);
    }

    public void putInt(String key, int value) {
        mmkv.encode(key, value);
    }

    public void putLong(String key, long value) {
        mmkv.encode(key, value);
    }

    public void putString(String key, String value) {
        mmkv.encode(key, value);
    }

    public void putBoolean(String key, boolean value){
        mmkv.encode(key, value);
    }

    @SuppressWarnings("unused")
    public boolean contains(String key) {
        return mmkv.contains(key);
    }

    public void remove(String key) {
        mmkv.remove(key);
    }

}
