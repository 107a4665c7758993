/*
 * Reads the stored eCPM segment id and change count from one preferences file through a single
 * shared instance; this class only reads them.
 */
package com.oblario.coin.cn.ecpm;

import com.selvivo.util.Preferences;

/**
 * eCPM 分层：当前分层 id 和分层变化次数
 */
public final class EcpmRankManager {
    public static final EcpmRankManager instance = new EcpmRankManager();
    private final Preferences prefs = Preferences.get("pref_file_ecpm_rank");

    private EcpmRankManager() {
    }

    public String getSegmentId() {
        // Empty string when no segment is stored.
        return prefs.getString("PREF_KEY_SEGMENT_ID", "");
    }

    public int getChangeEcpmCount() {
        return prefs.getInt("PREF_KEY_CHANGE_COUNT", 0);
    }
}
