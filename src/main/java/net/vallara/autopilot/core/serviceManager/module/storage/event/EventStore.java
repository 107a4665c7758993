/*
 * Queues events for upload in an SQLite database with two tables of identical shape, one for
 * normal and one for realtime events; each row holds the event's toJson() text under an
 * autoincrement id. save() picks the table from Event.isRealtime(), stores the new row id back
 * into the event, and then tells every listener. Reads and deletes take a realtime flag to pick
 * the table and match events by that row id, so an event must come from save() or a query before
 * it can be excluded or deleted. initialize() must run first, as it creates the database helper.
 */
package net.vallara.autopilot.core.serviceManager.module.storage.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.autopilot.core.JsonHelper;
import net.vallara.autopilot.core.serviceManager.ManagedModule;
import net.vallara.autopilot.core.serviceManager.module.storage.event.model.Event;

/**
 * Events waiting for upload, in two tables: normal and realtime. Each saved event is announced to
 * the listeners after it is written.
 */
public class EventStore extends ManagedModule {

    public interface EventStoreListener {
        void onEvent(Event event);
    }

    private static final String TABLE_NORMAL = "events";
    private static final String TABLE_REALTIME = "realtime_events";

    /**
     * Copy-on-write, so listeners may be added or removed while save() is iterating over them.
     */
    private final List<EventStoreListener> listeners = new CopyOnWriteArrayList<>();
    private final String databaseName;
    private SQLiteOpenHelper helper;

    public EventStore() {
        this("autopilot_events.db");
    }

    /**
     * A store over another database, such as the legacy SDK's events that the upgrade migrates.
     */
    public EventStore(String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    protected boolean initialize() {
        // Version 1, with both tables created in onCreate; the file is only opened and created on
        // the first getReadableDatabase() or getWritableDatabase() call.
        helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NORMAL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_REALTIME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(boolean realtime) {
        return realtime ? TABLE_REALTIME : TABLE_NORMAL;
    }

    public void addListener(EventStoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventStoreListener listener) {
        listeners.remove(listener);
    }

    public void save(Event event) {
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("body", event.toJson().toString());
            // insert() returns the new row id, or -1 if the insert failed, so a failed save leaves
            // the event with id -1.
            event.setId(helper.getWritableDatabase().insert(table(event.isRealtime()), null, values));
        }
        // Listeners run after the lock is released, so a slow listener does not block other store
        // calls, and a listener may query the store for the row just written.
        for (EventStoreListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    private static Set<Long> ids(List<Event> events) {
        Set<Long> ids = new HashSet<>();
        if (events != null) {
            for (Event event : events) {
                ids.add(event.getId());
            }
        }
        return ids;
    }

    /**
     * Stored events of the table, less those in exclude (matched by row id).
     */
    public synchronized int getEventCount(boolean realtime, List<Event> exclude) {
        Set<Long> excluded = ids(exclude);
        int count = 0;
        // Counting reads every id of the table and filters in memory: with ids 1, 2 and 3 stored
        // and an excluded event of id 2, the result is 2.
        try (Cursor cursor = helper.getReadableDatabase().query(table(realtime), new String[]{"id"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!excluded.contains(cursor.getLong(0))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Stored events of the table, oldest first (newest first when descending), less those in
     * exclude (matched by row id).
     */
    public synchronized List<Event> queryEvents(boolean realtime, boolean descending, List<Event> exclude) {
        Set<Long> excluded = ids(exclude);
        List<Event> events = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table(realtime), new String[]{"id", "body"}, null, null, null, null, descending ? "id DESC" : "id ASC")) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (excluded.contains(id)) {
                    continue;
                }
                // A row whose body does not rebuild into an event is skipped but stays in the
                // table.
                Event event = Event.fromJson(JsonHelper.parseObject(cursor.getString(1)));
                if (event != null) {
                    // The row id is set from the cursor because toJson() does not carry it.
                    event.setId(id);
                    events.add(event);
                }
            }
        }
        return events;
    }

    public List<Event> getEvents(boolean realtime, boolean descending, List<Event> exclude) {
        return queryEvents(realtime, descending, exclude);
    }

    public synchronized void deleteEvents(boolean realtime, List<Event> events) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Event event : events) {
            // One delete per event; an event whose id matches no row, such as an unsaved one at
            // -1, changes nothing.
            db.delete(table(realtime), "id = ?", new String[]{String.valueOf(event.getId())});
        }
    }

    public void removeEvents(boolean realtime, List<Event> events) {
        deleteEvents(realtime, events);
    }

    public synchronized void clearEvents(boolean realtime) {
        helper.getWritableDatabase().delete(table(realtime), null, null);
    }
}
