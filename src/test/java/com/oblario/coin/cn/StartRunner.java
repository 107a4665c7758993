/*
 * Drives the app end to end under Robolectric and reports the screen it ends on. Every launched
 * activity is kept in controllers in start order. top() takes the newest one that is neither
 * finishing nor destroyed, and each loop step checks it for a new permission request before taking
 * the next intent the app started. launch() stops the activities already running before building
 * the new one.
 */
package com.oblario.coin.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvirel.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (not a test; surefire runs it only when named): starts the stand-in server,
 * launches the launcher intent with the real Application and manifest, runs the main looper through
 * the app's timers, follows the activities the app starts, answers a permission request the way a
 * user who allows it would, then prints the activity that is up with its visible texts and saves a
 * PNG of its window.
 * <pre>
 *   mvn -o test -Dtest=StartRunner [-Dstart.activity=CLASS] [-Dstart.seconds=N] [-Dstart.png=FILE]
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    /**
     * Static so the class-level setup and teardown methods share it.
     */
    private static StandInServer server;

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * The shadow keeps returning the same request object until a new one is made, so comparing by
     * reference answers each request once.
     */
    private ShadowActivity.PermissionsRequest answered;

    @BeforeClass
    public static void startServer() throws Exception {
        // The setting must read as an integer, or parseInt throws before anything runs.
        int port = Integer.parseInt(String.valueOf(StandInServer.setting("StandInServer", "Port")));
        server = StandInServer.start(port, new File("stubs/server-data"));
        System.out.println("stand-in server on 127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String named = System.getProperty("start.activity", "");
        Intent intent;
        // With no class named, the launcher activity of the app's own package is resolved; if the
        // manifest has none, info is null and this fails.
        if (named.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            intent = new Intent().setClassName(app, named);
        }
        launch(intent);

        // Runs until nothing new has started for a while, one second of the app's time a step.
        int quiet = Integer.getInteger("start.seconds", 8);
        // idle counts steps since the last new activity or permission answer; since the header
        // increments after a reset, a reset leaves quiet - 1 more steps, 7 with the default. total
        // caps the run at 120 steps even if activities keep starting.
        for (int idle = 0, total = 0; idle < quiet && total < 120; idle++, total++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Activity top = top();
            if (top != null && answerPermissions(top)) {
                idle = 0;
            }
            // One queued intent is taken per step, so several started in the same second are
            // launched a second apart.
            Intent next = shadowOf(app).getNextStartedActivity();
            // a permission request is answered above, from the activity that made it
            if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                launch(next);
                idle = 0;
            }
        }

        Activity top = top();
        if (top == null) {
            System.out.println("No activity is up.");
            return;
        }
        System.out.println("Activity up: " + top.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(top.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        File png = new File(System.getProperty("start.png", "target/screens/" + top.getClass().getSimpleName() + ".png"));
        savePng(top.getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        // Implicit intents are resolved against the app's manifest; one that no activity here
        // handles is reported and dropped.
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("Not handled here: " + intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // Each live activity is paused and stopped, and only those that called finish are
        // destroyed, so the others stay stopped as in a back stack.
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity activity = controller.get();
            if (!activity.isDestroyed()) {
                controller.pause().stop();
                if (activity.isFinishing()) {
                    controller.destroy();
                }
            }
        }
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started: " + type.getName());
        controllers.add(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Grants the permissions of a new request and hands the result to the activity.
     */
    private boolean answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        // Granting in the shadow application first makes later permission checks agree with the
        // results given to the activity.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("Permissions granted: " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text wins; an empty field shows its hint in brackets, so hint Name gives [Name].
            if (!TextUtils.isEmpty(textView.getText())) {
                texts.add(textView.getText().toString());
            } else if (!TextUtils.isEmpty(textView.getHint())) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void savePng(View view, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The absolute form is used because a bare file name has no parent in its relative form.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
