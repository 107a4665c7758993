package com.oblario.coin.cn.common.utils;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tormerio.app.framework.AppFramework;

import java.io.File;

/**
 * Content Uris from the app's FileProvider (authority: package name + ".fileprovider").
 */
public final class AppFileProvider {

    private AppFileProvider() {
    }

    public static Uri getFileUri(File file) {
        return FileProvider.getUriForFile(AppFramework.getContext(), AppFramework.getContext().getPackageName() + ".fileprovider", file);
    }
}
