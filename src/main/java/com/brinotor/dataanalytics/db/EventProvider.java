/*
 * Accepts inserts on three paths, Events, UserId and Custom, under an authority built from the
 * app's package name, and posts each one to a single background handler thread. An Events insert
 * has autopilot and custom info merged into its "event" JSON, is stored in the database, and then
 * triggers a report attempt. UserId and Custom inserts are saved to their stores. A launch tracker
 * on the same looper writes launch events to the database directly. Query, update, delete and
 * getType only log or return empty results. Because every runnable is posted to one looper, they
 * run one after another in post order.
 */
package com.brinotor.dataanalytics.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.brinotor.dataanalytics.event.info.AutopilotInfo;
import com.brinotor.dataanalytics.event.info.CustomInfo;
import com.brinotor.dataanalytics.event.info.UserInfo;
import com.brinotor.dataanalytics.event.Event;
import com.brinotor.dataanalytics.report.EventReporter;
import com.brinotor.dataanalytics.launch.LaunchTracker;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventProvider extends ContentProvider {

    /**
     * Filled once in the static block, which calls AppFramework.getContext() while the class
     * loads, so that context must already be set by then.
     */
    private static final UriMatcher uriMatcher;

    // Match codes: 0 = Events, 1 = UserId, 2 = Custom
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is the package name followed by ".com.brinotor.dataanalytics"; for package
        // "a.b" it becomes "a.b.com.brinotor.dataanalytics".
        uriMatcher.addURI(AppFramework.getContext().getPackageName() + ".com.brinotor.dataanalytics", "Events", 0);
        uriMatcher.addURI(AppFramework.getContext().getPackageName() + ".com.brinotor.dataanalytics", "UserId", 1);
        uriMatcher.addURI(AppFramework.getContext().getPackageName() + ".com.brinotor.dataanalytics", "Custom", 2);
     }

     /**
      * These URIs must match the authority and paths registered above; any mismatch makes insert
      * return null without doing any work.
      */
     public static Uri getEventsUri() {
         return Uri.parse("content://" + AppFramework.getContext().getPackageName() + ".com.brinotor.dataanalytics/Events");
     }

     public static Uri getUserIdUri(){
         return Uri.parse("content://" + AppFramework.getContext().getPackageName() + ".com.brinotor.dataanalytics/UserId");
     }

     public static Uri getCustomUri(){
         return Uri.parse("content://" + AppFramework.getContext().getPackageName() + ".com.brinotor.dataanalytics/Custom");
     }

     /**
      * The three fields below are assigned in onCreate, which the platform calls before it routes
      * any insert to the provider.
      */
     private EventDatabase dbHelper;
     private EventReporter processor;
     private Handler handler;

    @Override
    public boolean onCreate() {
        Logger.debug("DA_EventProvider", "onCreate()");

        // Stored custom info is loaded before any event can arrive, since attachInfo merges it
        // into each event.
        CustomInfo.loadFromStore();

        dbHelper = new EventDatabase(getContext());

        // One thread serves the handler, the reporter and the launch tracker, so database writes
        // from inserts and from launches never run at the same time.
        HandlerThread handlerThread = new HandlerThread("dataanalytics");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        processor = new EventReporter(dbHelper, handlerThread.getLooper());

        LaunchTracker launchTracker = new LaunchTracker();
        launchTracker.start(handlerThread.getLooper(), new LaunchTracker.LaunchListener() {
            @Override
            public void onEvent(Event event) {
                // Launch events go straight to the database and skip attachInfo, so they get no
                // autopilot or custom fields.
                dbHelper.insert(event.toContentValues());
                processor.tryToReport();
            }
        });

        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug("DA_EventProvider", "query()");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, final ContentValues values) {
        Logger.debug("DA_EventProvider", "insert(), uri = " + uri + ", values = " + values);

        // All work runs on the provider's background handler thread
        switch (uriMatcher.match(uri)) {
            case 0:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        attachInfo(values);
                        dbHelper.insert(values);
                        processor.tryToReport();
                    }
                });
                break;
            case 1:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo.saveUserId(values);
                    }
                });
                break;
            case 2:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomInfo.saveToStore(values);
                    }
                });
                break;
            default :
                return null;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.debug("DA_EventProvider", "update()");
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.debug("DA_EventProvider", "delete()");
        return 0;
    }

    /**
     * Replaces the "event" string in values with the merged JSON. When values is null, has no
     * "event" key or holds text that does not parse, it is left unchanged and the caller still
     * inserts it as it is.
     */
    private void attachInfo(ContentValues values) {
        Logger.info("DA_EventProvider", "attachInfo()");
        if (values == null) {
            Logger.info("DA_EventProvider", "attachInfo(), values is null, just return");
            return;
        }

        if (!values.containsKey("event")) {
            Logger.info("DA_EventProvider", "attachInfo(), do not contain event json, just return");
            return;
        }

        String jsonStr = values.getAsString("event");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Autopilot fields are merged before custom fields, and both are merged into the same
        // parsed object.
        AutopilotInfo.attach(jsonObject, handler);
        CustomInfo.attach(jsonObject);
        // Writing the object back is needed because the database stores the string in values, not
        // the parsed object.
        values.put("event", jsonObject.toString());
    }

}
