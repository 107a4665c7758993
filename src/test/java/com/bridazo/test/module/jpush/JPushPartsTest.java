/*
 * Registers RecordingProvider at the package's analytics authority, then drives GhostActivity,
 * MessageReceiver, ResultReceiver and KeepReceiver and checks the "Keep" events they insert. Each
 * insert is recorded as one line, "eventName KeepAction KeepProcess". Inserts can arrive after the
 * triggering call returns, so the tests poll with awaitEvents before comparing. The second test
 * also checks that a wake broadcast was sent to the app's own package.
 */
package com.bridazo.test.module.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.tormerio.app.framework.AppFramework;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The JPush keep-alive parts log "Keep" events through DataAnalytics; a recording provider at the
 * analytics authority stands in for the event store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppFramework.class)
public class JPushPartsTest {

    /**
     * Static so the provider instance can reach it. A CopyOnWriteArrayList because inserts may
     * come from another thread while the test reads; it is cleared before each test.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Public static nested class so Robolectric can create it by class. Only insert records
     * anything; query and getType give null, and delete and update give 0.
     */
    public static class RecordingProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) {
            JSONObject event = new JSONObject();
            try {
                // Missing or malformed event JSON leaves the empty object, so both Keep fields
                // become "" and the line still records the event name.
                event = new JSONObject(values.getAsString("event"));
            } catch (Exception ignore) {
            }
            // Example: a message event with no process gives "Keep MessageArrived " with a
            // trailing space.
            events.add(values.getAsString("eventName") + " " + event.optString("KeepAction") + " " + event.optString("KeepProcess"));
            return uri;
        }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void recordEvents() {
        events.clear();
        // Authority is the package name plus ".com.brinotor.dataanalytics"; for package "a.b" that
        // is "a.b.com.brinotor.dataanalytics". It is registered before each test.
        Robolectric.setupContentProvider(RecordingProvider.class, AppFramework.getContext().getPackageName() + ".com.brinotor.dataanalytics");
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s. The exact-count assertion then fails on too
        // few or too many events, printing the list.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(events.toString(), count, events.size());
    }

    @Test
    public void ghostActivityLogsReportsAndFinishes() throws Exception {
        // Only create() runs, and the activity must already be finishing after it.
        ActivityController<GhostActivity> controller = Robolectric.buildActivity(GhostActivity.class, new Intent().putExtra("from", "jpush")).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(8, JPushInterface.getLastWakedType());
        awaitEvents(1);
        // GhostActivity's event carries the process name, unlike the message callbacks below.
        assertEquals("Keep GhostActivity " + AppFramework.getProcessName(), events.get(0));
    }

    @Test
    public void receiversLogEachCallbackAndWakeBroadcasts() throws Exception {
        MessageReceiver receiver = new MessageReceiver();
        NotificationMessage message = new NotificationMessage();
        receiver.onNotifyMessageArrived(AppFramework.getContext(), message);
        receiver.onNotifyMessageDismiss(AppFramework.getContext(), message);
        receiver.onNotifyMessageOpened(AppFramework.getContext(), message);
        receiver.onNotifyMessageUnShow(AppFramework.getContext(), message);
        new ResultReceiver().onWake(AppFramework.getContext(), 2);
        new KeepReceiver().onReceive(AppFramework.getContext(), new Intent("com.bridazo.test.module.jpush.active"));

        awaitEvents(5);
        // Six calls yield five events in this order; the four message callbacks record an empty
        // process, and WakedResult carries the process name.
        assertEquals(List.of("Keep MessageArrived ", "Keep MessageDismiss ", "Keep MessageOpen ", "Keep MessageUnshow ",
                "Keep WakedResult " + AppFramework.getProcessName()), events);
        // The first broadcast the application sent must be the wake action, restricted to this
        // app's own package.
        Intent wake = shadowOf(AppFramework.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.bridazo.test.module.jpush.active", wake.getAction());
        assertEquals(AppFramework.getContext().getPackageName(), wake.getPackage());
    }
}
