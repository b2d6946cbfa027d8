/*
 * Keeps events waiting for upload in an SQLite table, each stamped with its type, text and the
 * agent's clock, and hands them back in id order. Every public method is synchronized and opens
 * the database lazily, so callers need not call open first; uploaded events are removed by the
 * last id sent, stale ones by age.
 */
package com.ixnodor.agent.app.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's own SQLite store of events waiting for upload, oldest first.
 */
public class EventsDatasource {

    private static final String DATABASE_NAME = "ixnodor_events.db";
    /**
     * Raising the version runs onUpgrade, which drops every stored event.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_EVENTS = "events";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_EVENT = "event";
    static final String COLUMN_TIME = "time";

    private static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_TYPE, COLUMN_EVENT, COLUMN_TIME};

    private final EventsOpenHelper helper;
    /**
     * Reopened by open whenever it is null or closed.
     */
    private SQLiteDatabase database;

    public EventsDatasource(Context context) {
        helper = new EventsOpenHelper(context);
    }

    public synchronized void open() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Called only from synchronized methods, so the open check and the use do not race.
     */
    private SQLiteDatabase db() {
        open();
        return database;
    }

    public synchronized long insert(String event, String eventType) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, eventType);
        values.put(COLUMN_EVENT, event);
        values.put(COLUMN_TIME, IxnodorTimer.getIxnodorTimeMilli());
        // Returns the new row id, or -1 when the row could not be written, as with a null event or
        // type against the NOT NULL columns.
        return db().insert(TABLE_EVENTS, null, values);
    }

    public synchronized int getEventsCount() {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + TABLE_EVENTS, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The oldest events, at most limit of them.
     */
    public synchronized List<MEvent> getEvents(int limit) {
        // Ascending id is insertion order; after getEvents(50), deleting up to the last returned
        // id removes exactly that batch, since events inserted meanwhile have larger ids.
        return read(db().query(TABLE_EVENTS, ALL_COLUMNS, null, null, null, null, COLUMN_ID + " ASC", String.valueOf(limit)));
    }

    public synchronized List<MEvent> getEventsByType(String eventType) {
        return read(db().query(TABLE_EVENTS, ALL_COLUMNS, COLUMN_TYPE + " = ?", new String[]{eventType}, null, null, COLUMN_ID + " ASC"));
    }

    /**
     * Removes the events up to and including the given id (those that were uploaded).
     */
    public synchronized int deleteCommentsById(long id) {
        // Relies on ids rising with insertion: with ids 1 to 10 stored and 7 passed, 1 to 7 go and
        // 8 to 10 stay. Returns the number of rows removed.
        return db().delete(TABLE_EVENTS, COLUMN_ID + " <= ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the events stored before the given time (ms).
     */
    public synchronized int deleteCommentsByTime(long time) {
        // Strictly older: an event stamped exactly at time stays.
        return db().delete(TABLE_EVENTS, COLUMN_TIME + " < ?", new String[]{String.valueOf(time)});
    }

    private static List<MEvent> read(Cursor cursor) {
        List<MEvent> events = new ArrayList<MEvent>();
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow ALL_COLUMNS: id, type, event, time.
                events.add(new MEvent(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private static class EventsOpenHelper extends SQLiteOpenHelper {

        EventsOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused after deletes, which the id-based delete
            // depends on.
            db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TYPE + " TEXT NOT NULL, " + COLUMN_EVENT + " TEXT NOT NULL, " + COLUMN_TIME + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
            onCreate(db);
        }
    }
}
