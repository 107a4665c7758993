/*
 * Key-value storage held in shared memory for small values. Each instance is only a name used as a
 * key prefix over one MMKV instance shared by every instance of the class. The first constructor
 * call creates that instance, trying a 32 KB ashmem-backed multi-process store and falling back to
 * a single-process one with the same ID. Reads return the given default for missing keys. A failed
 * write throws in debug builds and is otherwise reported to each listener in listeners.
 */
package com.tormerio.commons.storage;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.Logger;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内存存储器: 主要提高小数据存储上速度
 * 共享 MMKV 的大小默认为 32k (单位为字节)
 */

public class MemoryStorage extends StorageBase {

    /**
     * volatile so the double-checked creation in the constructor publishes a fully built instance
     * to other threads.
     */
    private static volatile MMKV sharedMmkv;

    /**
     * Passed as the size in bytes of the ashmem region when the shared instance is first created;
     * changing it later has no effect on an existing instance.
     */
    private static int defaultSize = 32 * 1024;

    private static CopyOnWriteArrayList<ErrorListener> listeners = new CopyOnWriteArrayList<>();

    private String name;

    public static MemoryStorage create(String name) {
        return new MemoryStorage(name);
    }

    public interface ErrorListener {
        void onError(HSError error);
    }

    private MemoryStorage(String name) {
        this.name = name;

        if (sharedMmkv == null) {
            synchronized (MemoryStorage.class) {
                if (sharedMmkv == null) {
                    sharedMmkv = MMKV.mmkvWithAshmemID(AppFramework.getContext(), "framework_hsmmkv_memory", defaultSize, MMKV.MULTI_PROCESS_MODE, null);
                    if (sharedMmkv == null) {
                        // The fallback keeps the class usable when the ashmem instance cannot be
                        // created, but its data is then not shared across processes.
                        sharedMmkv = MMKV.mmkvWithID("framework_hsmmkv_memory", MMKV.SINGLE_PROCESS_MODE, null);
                    }
                }
            }
        }
    }

    public int getInt(String keyName, int defaultValue) {
        return sharedMmkv.decodeInt(prefixedKey(keyName), defaultValue);
    }

    public long getLong(String keyName, long defaultValue) {
        return sharedMmkv.decodeLong(prefixedKey(keyName), defaultValue);
    }

    public boolean getBoolean(String keyName, boolean defaultValue) {
        return sharedMmkv.decodeBool(prefixedKey(keyName), defaultValue);
    }

    public void remove(String keyName) {
        sharedMmkv.remove(prefixedKey(keyName));
    }

    public void putInt(String key, int value) {
        if (!sharedMmkv.encode(prefixedKey(key), value)) {
            notifyWriteFailure(key, value);
        }
    }

    public void putLong(String key, long value) {
        if (!sharedMmkv.encode(prefixedKey(key), value)) {
            notifyWriteFailure(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        if (!sharedMmkv.encode(prefixedKey(key), value)) {
            notifyWriteFailure(key, value);
        }
    }

    /**
     * Example: name "cfg" and key "count" give "cfg_framework_count", so instances with different
     * names do not collide in the shared store.
     */
    private String prefixedKey(String keyName) {
        return name + "_framework_" + keyName;
    }

    /**
     * The message uses the caller's unprefixed key. In debug builds the exception is thrown before
     * any listener is told.
     */
    private void notifyWriteFailure(String key, Object value) {
        if (Logger.isDebugging()) {
            throw new RuntimeException("mmkv storage name:" + name + " set key" + key + " value" + value + " failed. Please call HSMMKV.setMemorySize(int size) to set larger size");
        }

        for (ErrorListener listener : listeners) {
            listener.onError(new HSError(1001, "mmkv storage name:" + name + " set key" + key + " value" + value + " failed. Please call HSMMKV.setMemorySize(int size) to set larger size"));
        }
    }

}
