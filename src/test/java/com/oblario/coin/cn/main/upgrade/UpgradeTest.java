/*
 * Robolectric tests run the upgrade flow against a local StandInServer that serves the shipped
 * upgrade files, with the served config's port and chosen text rewritten per test. check()
 * restarts the server, points the app's UpgradeConfig URL at it, calls checkForUpgrade and polls
 * until the listener reports on the main thread. Further tests cover download and signature checks
 * before install, version and rollout gating, and how often UpgradeDialog may show. The listener,
 * the server and the preference stores are shared between calls, so each call to check() first
 * tears down the previous server and listener.
 */
package com.oblario.coin.cn.main.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ixvirel.standin.StandInServer;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.Config;
import com.tormerio.commons.storage.PreferenceStorage;
import com.vioet.leo.coin.cn.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    /**
     * Holds the last shouldUpgrade answer; null means no answer has come yet, which is what await
     * polls for.
     */
    private final Boolean[] offered = new Boolean[1];
    private final UpgradeManager.UpgradeListener listener = (shouldUpgrade, fromServer) -> {
        // Fails the callback unless it is delivered on the main looper.
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        offered[0] = shouldUpgrade;
    };

    @After
    public void stop() {
        // Also called at the start of check(), so a test that checks twice has only one server and
        // one listener at a time.
        UpgradeManager.getInstance().removeListener(listener);
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so
        // posted callbacks run; on timeout it returns quietly and the caller's assertion decides.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Serves the shipped upgrade files on a free port, the config's text changed from -> to, and checks. */
    @SuppressWarnings("unchecked")
    private boolean check(String from, String to) throws Exception {
        // Stops the server and listener from any earlier check in the same test.
        stop();
        offered[0] = null;
        File data = new File("stubs/server-data/upgrade");
        File root = folder.newFolder();
        File served = new File(root, "upgrade");
        served.mkdirs();
        Files.copy(new File(data, "flower.apk").toPath(), new File(served, "flower.apk").toPath());
        // Port 0 lets the server pick a free port; the server serves from root.
        server = StandInServer.start(0, root, new File(root, "received"));
        String config = new String(Files.readAllBytes(new File(data, "upgrade_config.json").toPath()), StandardCharsets.UTF_8);
        // The shipped config's fixed port is replaced with the live one before the test's own
        // swap; check("", "") leaves the text unchanged, because replacing "" with "" yields the
        // same string.
        config = config.replace("127.0.0.1:18931", "127.0.0.1:" + server.getPort()).replace(from, to);
        Files.write(new File(served, "upgrade_config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> upgrade = (Map<String, Object>) Config.get(new String[]{"Application", "Config", "Modules", "Upgrade"});
        // Only the first ":digits/" is replaced, e.g. ":8080/" becomes ":<live port>/", leaving
        // the rest of the URL as it is.
        upgrade.put("UpgradeConfig", ((String) upgrade.get("UpgradeConfig")).replaceFirst(":\\d+/", ":" + server.getPort() + "/"));

        UpgradeManager.getInstance().addListener(listener);
        UpgradeManager.getInstance().checkForUpgrade();
        await(() -> offered[0] != null);
        // If no answer arrived within the wait, unboxing the null fails the test here.
        return offered[0];
    }

    private static PreferenceStorage prefs() {
        return PreferenceStorage.open("optimizer_app_upgrade");
    }

    @Test
    public void offersTheServedVersionAndInstallsOnlyThisAppsSignature() throws Exception {
        // The served config offers an upgrade, and its what's-new text is saved to the upgrade
        // preferences.
        assertTrue(check("", ""));
        assertEquals("1. 修复已知问题\n2. 提升游戏流畅度", prefs().getString("PREF_KEY_NAME_WHAT_IS_NEW", ""));
        File apk = new File(AppFramework.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.vioet.leo.coin.cn.apk");
        byte[] served = Files.readAllBytes(new File("stubs/server-data/upgrade/flower.apk").toPath());

        // a file that is not this app's is refused and removed
        ShadowNotificationManager notifications = shadowOf((NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        // No signatures are set up yet, so the downloaded file is not accepted as this app's; the
        // test waits until the notification it watches is gone and the file is deleted, and
        // expects no install screen.
        UpgradeManager.startUpgrade();
        await(() -> notifications.getNotification(112330) == null && !apk.exists());
        assertFalse(apk.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the same file signed as this app is installed whole
        PackageManager pm = AppFramework.getContext().getPackageManager();
        Signature signature = new Signature(new byte[]{1, 2, 3});
        // The installed package and the archive are given the same signature, and the archive gets
        // version 10001 and this package name.
        shadowOf(pm).getInternalMutablePackageInfo(AppFramework.getContext().getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = AppFramework.getContext().getPackageName();
        archive.versionCode = 10001;
        archive.signatures = new Signature[]{signature};
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        UpgradeManager.startUpgrade();
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the started intent once one appears.
        await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installed file must match the served bytes exactly.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void olderOrEqualVersionIsNotOffered() throws Exception {
        // The served version 10001 is rewritten to 10000, which must not be offered.
        assertFalse(check("10001", "10000"));
    }

    @Test
    public void rolloutAdmitsDrawsUpToTheProportion() throws Exception {
        // Stores a rollout draw of 50 for version 10001, so the config's Proportion alone decides
        // the outcome.
        prefs().putInt("PREF_KEY_NAME_RANDOM_VALUE10001", 50);
        assertFalse(check("\"Proportion\": 99", "\"Proportion\": 49"));
        // A draw of 50 is refused at Proportion 49 and admitted at 50, so a draw admits when it is
        // at most the proportion.
        assertTrue(check("\"Proportion\": 99", "\"Proportion\": 50"));
    }

    @Test
    public void alertIsRateLimited() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeDialog.show(false, activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A non-forced alert shows its close button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.close).getVisibility());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        // within TimeIntervalInHour of the last alert no new one shows
        UpgradeDialog.show(false, activity, null);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Passing true still shows a dialog despite the recent alert, with its close button
        // hidden.
        UpgradeDialog.show(true, activity, null);
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.close).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dailyAlertCountHoldsOnlyOnTheDayOfTheLastDisplay() {
        Map<String, Object> alert = (Map<String, Object>) Config.get(new String[]{"Application", "Modules", "Upgrade", "UpgradeAlert"});
        // A zero interval leaves only the daily count as a limit; put returns the old value so
        // finally can restore it for other tests.
        Object interval = alert.put("TimeIntervalInHour", 0);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Three alerts are shown and dismissed on one day; the fourth show adds no dialog.
            for (int i = 0; i < 3; i++) {
                UpgradeDialog.show(false, activity, null);
                ShadowDialog.getLatestDialog().dismiss();
            }
            Dialog third = ShadowDialog.getLatestDialog();
            UpgradeDialog.show(false, activity, null);
            assertSame(third, ShadowDialog.getLatestDialog());

            // the next day
            PreferenceStorage alerts = PreferenceStorage.open("optimizer_upgrade_alert");
            String key = "PREF_KEY_NAME_LAST_DISPLAY_TIME" + UpgradeManager.getLastVersionCode();
            // Moves the last display time back 24 h (86,400,000 ms), so the stored count belongs
            // to an earlier day and a new alert is allowed.
            alerts.putLong(key, alerts.getLong(key, 0L) - 24 * 60 * 60 * 1000L);
            UpgradeDialog.show(false, activity, null);
            assertNotSame(third, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            alert.put("TimeIntervalInHour", interval);
        }
    }
}
