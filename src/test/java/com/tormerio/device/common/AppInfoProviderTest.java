package com.tormerio.device.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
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

    /** An app info class as a caller would pass it: Parcelable, built from the package name. */
    public static class Info implements Parcelable {
        final String packageName;

        public Info(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(packageName);
        }
    }

    private final Uri uri = Uri.parse("content://com.ixvirel.coin.cn.app_info");

    @Before
    public void install() {
        Robolectric.setupContentProvider(AppInfoProvider.class, "com.ixvirel.coin.cn.app_info");
        PackageInfo user = new PackageInfo();
        user.packageName = "com.example.game";
        user.applicationInfo = new ApplicationInfo();
        user.applicationInfo.packageName = user.packageName;
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(AppFramework.getContext().getPackageManager()).installPackage(user);
        shadowOf(AppFramework.getContext().getPackageManager()).installPackage(system);
    }

    private Bundle call(String method, String packageName, boolean includeSystem) {
        Bundle extras = new Bundle();
        extras.putSerializable("EXTRA_KEY_CLASS_TYPE", Info.class);
        extras.putString("EXTRA_KEY_PACKAGE_NAME", packageName);
        extras.putParcelable("EXTRA_KEY_APP_FILTER", new HSAppFilter(includeSystem));
        return AppFramework.getContext().getContentResolver().call(uri, method, null, extras);
    }

    @Test
    public void listsAndChecksInstalledAppsThroughFilter() {
        ArrayList<Parcelable> apps = call("METHOD_GET_INSTALLED_APP_INFO_LIST", null, false).getParcelableArrayList("EXTRA_KEY_APP_INFO_LIST");
        assertEquals(1, apps.size());
        assertEquals("com.example.game", ((Info) apps.get(0)).packageName);
        assertEquals(2, call("METHOD_GET_INSTALLED_APP_INFO_LIST", null, true).getParcelableArrayList("EXTRA_KEY_APP_INFO_LIST").size());

        assertTrue(call("METHOD_IS_VALID", "com.example.game", false).getBoolean("EXTRA_KEY_IS_VALID"));
        assertFalse(call("METHOD_IS_VALID", "com.example.system", false).getBoolean("EXTRA_KEY_IS_VALID"));
        assertFalse(call("METHOD_IS_VALID", "com.example.absent", true).getBoolean("EXTRA_KEY_IS_VALID"));
        assertEquals("com.example.game", ((Info) call("METHOD_CREATE_APP_INFO", "com.example.game", false).getParcelable("EXTRA_KEY_APP_INFO")).packageName);
    }
}
