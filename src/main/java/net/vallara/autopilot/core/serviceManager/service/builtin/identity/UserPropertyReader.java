/*
 * Reads device identifiers: primary and other IMEIs, OAID, Android id and MAC.
 */
package net.vallara.autopilot.core.serviceManager.service.builtin.identity;

import java.util.Set;

public interface UserPropertyReader {
    String getPrimaryImei();

    Set<String> getOthersImei();

    String getOaid();

    String getAndroidId();

    String getMac();
}
