/*
 * Holds a single PreferenceStorage, opened once under a fixed name when the class loads, and
 * returns that same instance to every caller.
 */
package com.brinotor.dataanalytics.utils;

import com.tormerio.commons.storage.PreferenceStorage;

/**
 * 进程间共享的PreferenceStorage
 */
public class ProcessPrefs {
    private static final PreferenceStorage interProcessPrefs = PreferenceStorage.open("data_analytics_inter_process");

    public static PreferenceStorage getInterProcessPrefs() {
        return interProcessPrefs;
    }
}
