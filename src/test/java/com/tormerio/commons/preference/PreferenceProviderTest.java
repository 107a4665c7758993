/*
 * Drives PreferenceProvider through ContentResolver.call and checks its answers against the same
 * SharedPreferences file written directly with Preferences, so reads and writes are seen from both
 * sides.
 */
package com.tormerio.commons.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.selvivo.util.Preferences;
import com.tormerio.app.framework.AppFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * PreferenceProvider serves the app's SharedPreferences files (the ones Preferences writes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class PreferenceProviderTest {

    /**
     * Every call sends the same extras: file shared_file, the given key, value 42 and default -1.
     * So a PUT always writes 42, and a GET of a missing key answers -1.
     */
    private Bundle call(String method, String key) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", "shared_file");
        extras.putString("EXTRA_KEY", key);
        extras.putInt("EXTRA_VALUE", 42);
        extras.putInt("EXTRA_DEFAULT_VALUE", -1);
        Uri uri = PreferenceProvider.getBaseUri(AppFramework.getContext());
        return AppFramework.getContext().getContentResolver().call(uri, method, null, extras);
    }

    @Test
    public void callReadsAndWritesSharedPreferences() {
        // The provider is registered under the package name plus .framework_preference; the test
        // relies on getBaseUri pointing at that authority, or call finds no provider.
        Robolectric.setupContentProvider(PreferenceProvider.class, AppFramework.getContext().getPackageName() + ".framework_preference");
        Preferences.get("shared_file").putInt("written_here", 3);

        // A GET answers in EXTRA_VALUE: 3 for the key written directly, and the sent default -1
        // for the absent one.
        assertEquals(3, call("METHOD_GET_INT", "written_here").getInt("EXTRA_VALUE"));
        assertEquals(-1, call("METHOD_GET_INT", "absent").getInt("EXTRA_VALUE"));
        call("METHOD_PUT_INT", "written_there");
        assertEquals(42, Preferences.get("shared_file").getInt("written_there"));
        // CONTAINS answers under the key's own name
        assertTrue(call("METHOD_CONTAINS", "written_there").getBoolean("written_there"));
        // CLEAR needs no key and empties the whole file, so the key written directly afterwards
        // reads as 0.
        call("METHOD_CLEAR", null);
        assertEquals(0, Preferences.get("shared_file").getInt("written_here"));
    }
}
