/*
 * Installs two packages into Robolectric's package manager, one plain and one flagged FLAG_SYSTEM,
 * and queries AppInfoProvider through ContentResolver.call. Each call passes the Parcelable class
 * to build app info objects from, a package name, and an HSAppFilter whose flag decides whether
 * system apps count. The answers come back as Parcelables in the returned Bundle.
 */
package com.tormerio.device.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.tormerio.app.framework.AppFramework;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AppInfoProvider answers installed-app queries through AppInfoManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class AppInfoProviderTest {

    /**
     * Must equal the authority the provider is registered under in setUp, or call finds no
     * provider for this Uri.
     */
    private final Uri uri = Uri.parse("content://com.ixvirel.coin.cn.app_info");

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(AppFramework.getContext().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppInfoProvider.class, "com.ixvirel.coin.cn.app_info");
        install("com.example.game", 0);
        // The system package is seen only when the filter includes system apps, which gives one
        // listed app without them and two with them.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
    }

    private Bundle call(String method, String packageName, boolean includeSystem) {
        Bundle extras = new Bundle();
        // app info objects of a Parcelable class built from the package name: Intent(String) will do
        extras.putSerializable("EXTRA_KEY_CLASS_TYPE", Intent.class);
        extras.putString("EXTRA_KEY_PACKAGE_NAME", packageName);
        extras.putParcelable("EXTRA_KEY_APP_FILTER", new HSAppFilter(includeSystem));
        return AppFramework.getContext().getContentResolver().call(uri, method, null, extras);
    }

    @Test
    public void listsAndChecksInstalledAppsThroughFilter() {
        // With system apps excluded, only the game is listed; the Intent built from its package
        // name carries that name as its action.
        ArrayList<Parcelable> apps = call("METHOD_GET_INSTALLED_APP_INFO_LIST", null, false).getParcelableArrayList("EXTRA_KEY_APP_INFO_LIST");
        assertEquals(1, apps.size());
        assertEquals("com.example.game", ((Intent) apps.get(0)).getAction());
        assertEquals(2, call("METHOD_GET_INSTALLED_APP_INFO_LIST", null, true).getParcelableArrayList("EXTRA_KEY_APP_INFO_LIST").size());

        // IS_VALID is false both for a system app under a filter that excludes them and for a
        // package that is not installed, even when system apps are included.
        assertTrue(call("METHOD_IS_VALID", "com.example.game", false).getBoolean("EXTRA_KEY_IS_VALID"));
        assertFalse(call("METHOD_IS_VALID", "com.example.system", false).getBoolean("EXTRA_KEY_IS_VALID"));
        assertFalse(call("METHOD_IS_VALID", "com.example.absent", true).getBoolean("EXTRA_KEY_IS_VALID"));
        assertEquals("com.example.game", ((Intent) call("METHOD_CREATE_APP_INFO", "com.example.game", false).getParcelable("EXTRA_KEY_APP_INFO")).getAction());
    }
}
