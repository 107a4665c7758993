/*
 * Wraps one SQLite table that the helper creates the first time a database is opened. Each of
 * insert, query and delete opens the database, runs the statement and catches any exception. On
 * failure it logs the message and returns a fallback value: -1, null or 0. Callers must therefore
 * check the returned values, because no exception reaches them.
 */
package com.brinotor.dataanalytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormerio.commons.utils.Logger;

/**
 * Events waiting for upload, one row each: _id, eventName and the event JSON text.
 */
public class EventDatabase extends SQLiteOpenHelper {
    private static final String TAG = "DA_EventDatabase";

    private static final String DATABASE_NAME = "data_analytics_events.db";
    /**
     * Raising this makes the helper call onUpgrade on the next open, and onUpgrade leaves the
     * table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "Events";

    public EventDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses an _id, so ordering by _id gives insertion order
        // even after rows are deleted.
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventName TEXT, event TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 when the write failed.
     */
    public long insert(ContentValues values) {
        try {
            // Getting the writable database runs onCreate first when the file is new; SQLite's
            // insert returns -1 on a constraint failure without throwing.
            return getWritableDatabase().insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Logger.error(TAG, "insert exception: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns null when the read failed.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        try {
            // The caller owns the returned cursor and must close it; null means the read threw.
            return getReadableDatabase().query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy, limit);
        } catch (Exception e) {
            Logger.error(TAG, "query exception: " + e.getMessage());
            return null;
        }
    }

    public int delete(String whereClause, String[] whereArgs) {
        try {
            // Returns the number of rows removed; a null whereClause removes every row in the
            // table.
            return getWritableDatabase().delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, "delete exception: " + e.getMessage());
            // A failure returns 0, the same value as a delete that matched no rows.
            return 0;
        }
    }
}
