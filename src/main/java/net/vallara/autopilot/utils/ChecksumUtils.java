/*
 * Streams an InputStream through MD5 in 8 KB chunks and returns the digest as 32 lower-case hex
 * characters.
 */
package net.vallara.autopilot.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    /**
     * Lower-case hex MD5 of the whole stream.
     */
    public static String compute(InputStream inputStream) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads until end of stream. Only the bytes actually read in each chunk are digested,
            // so a short last chunk adds no stale buffer bytes. The stream is left open for the
            // caller.
            while ((read = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads to two digits, so a byte of 0x0a gives "0a" and a byte of -1 gives
                // "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked algorithm error so callers handle only IOException.
            throw new IOException(e);
        }
    }
}
