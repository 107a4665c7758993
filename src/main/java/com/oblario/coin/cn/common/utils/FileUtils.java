/*
 * Turns a file or content Uri into a filesystem path, falling back to an empty string instead of
 * null whenever no path can be found.
 */
package com.oblario.coin.cn.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The file path behind a file or content Uri, or "" if it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the provider for the MediaStore DATA column; a provider without it returns no
            // row or throws, and both cases end in "".
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    return path == null ? "" : path;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Other schemes, such as http, also give "".
        return "";
    }
}
