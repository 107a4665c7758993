/*
 * Initializes the MMKV library once per process for the storage classes, using double-checked
 * locking on a volatile flag so that concurrent callers skip repeated setup.
 */
package com.tormerio.commons.storage;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public abstract class StorageBase {

    private static volatile boolean sInitialized;

    // 只初始化一次 MMKV
    public static void init(Context applicationContext) {
        if (sInitialized) {
            return;
        }

        synchronized(StorageBase.class) {
            if (sInitialized) {
                return;
            }

            sInitialized = true;
            MMKV.initialize(applicationContext);
        }
    }
}
