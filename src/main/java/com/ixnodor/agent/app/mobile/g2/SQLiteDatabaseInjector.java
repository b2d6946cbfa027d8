/*
 * Times SQLiteDatabase operations by wrapping each call in a static method. Each wrapper takes the
 * database as its first argument, forwards the remaining arguments unchanged and returns the
 * database's own result. Before the call it reads the agent clock, then hands that start time and
 * a fixed method label to insertDBEvent, which measures the elapsed time and passes a "db" event
 * to MobileDispatcher. A second, per-thread path also exists: enterSQLiteOperation stores a start
 * time keyed by thread id, and exitSQLiteOperation later turns that entry into an
 * MInteractionEvent. The wrappers keep their start time in a local variable; only that per-thread
 * pair uses the static map.
 */
package com.ixnodor.agent.app.mobile.g2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import com.ixnodor.agent.app.mobile.events.MInteractionEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps SQLiteDatabase calls and records the time each one takes as a "db" event.
 */
public final class SQLiteDatabaseInjector {

    /**
     * Start time in agent milliseconds for each thread that is inside an operation tracked through
     * enterSQLiteOperation, keyed by Thread id. A second enter on the same thread before an exit
     * overwrites the earlier time, so nested calls are timed only from the innermost start.
     */
    private static Map<Long, Long> enterSQLiteTime = new HashMap();
    /**
     * Event type attached to every event built here, by both insertDBEvent and
     * exitSQLiteOperation.
     */
    private final static String eventType = "db";

    /**
     * Records the start time for the calling thread and replaces any earlier entry for it. It must
     * run on the same thread as the matching exitSQLiteOperation, since both key the map by the
     * current thread id.
     */
    private static void enterSQLiteOperation() {
        long threadId = Thread.currentThread().getId();
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        synchronized (SQLiteDatabaseInjector.class) {
            enterSQLiteTime.put(threadId, enterTime);
        }
    }

    /**
     * Builds and dispatches an interaction event for the calling thread only if
     * enterSQLiteOperation left a start time for it; otherwise nothing happens. The duration is
     * now minus the stored start, so a start of 1000 and a clock reading of 1045 give 45 ms. Any
     * exception while building or dispatching is swallowed, so a failure here never reaches the
     * database caller.
     */
    private static void exitSQLiteOperation(String className, String methodName) {
        try {
            synchronized (AsyncTaskInjector.class) {
                Thread currentThread = Thread.currentThread();
                if (enterSQLiteTime.containsKey(currentThread.getId())) {
                    Long aLong = enterSQLiteTime.get(currentThread.getId());
                    if (aLong != null) {
                        MInteractionEvent dbEvent = new MInteractionEvent();
                        dbEvent.startTimeMilli = aLong;
                        dbEvent.durationTimeMilli = IxnodorTimer.getIxnodorTimeMilli() - dbEvent.startTimeMilli;
                        // True only when the thread id is 1; every other thread gives false.
                        dbEvent.threadType = (currentThread.getId() == 1);
                        dbEvent.threadID = currentThread.getId();
                        dbEvent.threadName = currentThread.getName();
                        dbEvent.className = className;
                        dbEvent.methodName = methodName;
                        dbEvent.eventType = eventType;
                        // The entry is removed before dispatching, so a second exit on the same
                        // thread without a new enter records nothing, even if the dispatch below
                        // throws.
                        enterSQLiteTime.remove(currentThread.getId());
                        MobileDispatcher.dbinsert(dbEvent.toString(), "nest_interactive");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each wrapper follows this pattern: it takes the start time before the database call and
     * records the event only after the call returns. If the call throws, the exception reaches the
     * caller and no event is recorded. The returned Cursor comes straight from the database call,
     * so the event covers only the time to obtain it and not any later reads through the cursor.
     */
    public static Cursor query(SQLiteDatabase db, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        insertDBEvent(enterTime,"query");
        return result;
    }

    /**
     * Overloads that take a CancellationSignal use the same label as their plain forms, so both
     * appear in events under one method name.
     */
    public static Cursor query(SQLiteDatabase db, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        insertDBEvent(enterTime,"query");
        return result;
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        insertDBEvent(enterTime,"query");
        return result;
    }

    public static Cursor query(SQLiteDatabase db,String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        insertDBEvent(enterTime,"query");
        return result;
    }

    public static Cursor queryWithFactory(SQLiteDatabase db,SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        insertDBEvent(enterTime,"queryWithFactory");
        return result;
    }

    public static Cursor queryWithFactory(SQLiteDatabase db,SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        insertDBEvent(enterTime,"queryWithFactory");
        return result;
    }

    /**
     * The SQL text and its arguments go only to the database; the recorded event carries just the
     * method label.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.rawQuery(sql, selectionArgs);
        insertDBEvent(enterTime,"rawQuery");
        return result;
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs, CancellationSignal cancellationSignal) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.rawQuery(sql, selectionArgs, cancellationSignal);
        insertDBEvent(enterTime,"rawQuery");
        return result;
    }

    public static Cursor rawQueryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
        insertDBEvent(enterTime,"rawQueryWithFactory");
        return result;
    }

    public static Cursor rawQueryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable, CancellationSignal cancellationSignal) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        Cursor result = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
        insertDBEvent(enterTime,"rawQueryWithFactory");
        return result;
    }

    /**
     * A -1 result from the database is still timed and returned as is, because the timing step
     * never inspects the result.
     */
    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values){
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        long result = db.insert(table, nullColumnHack, values);
        insertDBEvent(enterTime,"insert");
        return result;
    }

    public static long insertOrThrow(SQLiteDatabase db,String table, String nullColumnHack, ContentValues values) throws SQLException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        // The initial 0 is always overwritten by the call result, since a throwing insertOrThrow
        // leaves the method before the return.
        long result = 0;
        result = db.insertOrThrow(table, nullColumnHack, values);
        insertDBEvent(enterTime,"insertOrThrow");
        return result;
    }

    public static long insertWithOnConflict(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        long result = db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
        insertDBEvent(enterTime,"insertWithOnConflict");
        return result;
    }

    public static long replace(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        long result = db.replace(table, nullColumnHack, initialValues);
        insertDBEvent(enterTime,"replace");
        return result;
    }

    public static long replaceOrThrow(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) throws SQLException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        long result = db.replaceOrThrow(table, nullColumnHack, initialValues);
        insertDBEvent(enterTime,"replaceOrThrow");
        return result;
    }

    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        int result = db.delete(table, whereClause, whereArgs);
        insertDBEvent(enterTime,"delete");
        return result;
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        int result = db.update(table, values, whereClause, whereArgs);
        insertDBEvent(enterTime,"update");
        return result;
    }

    public static int updateWithOnConflict(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        int result = db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        insertDBEvent(enterTime,"updateWithOnConflict");
        return result;
    }

    /**
     * execSQL returns nothing, so the wrapper only times it, and both overloads share the
     * "execSQL" label.
     */
    public static void execSQL(SQLiteDatabase db, String sql) throws SQLException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        db.execSQL(sql);
        insertDBEvent(enterTime,"execSQL");
    }

    public static void execSQL(SQLiteDatabase db, String sql, Object[] bindArgs) throws SQLException {
        long enterTime = IxnodorTimer.getIxnodorTimeMilli();
        db.execSQL(sql, bindArgs);
        insertDBEvent(enterTime,"execSQL");
    }

    /**
     * Computes the duration as exit minus enter in agent milliseconds; an enter of 5000 and an
     * exit of 5012 give 12. It then hands MobileDispatcher the start time, that duration, the
     * fixed class name, the caller's method label and the "db" type. Being public, it can also be
     * called with a start time taken outside this class.
     */
    public static void insertDBEvent(long enterTime, String methodName) {
        try {
            long exitTime = IxnodorTimer.getIxnodorTimeMilli();
            MobileDispatcher.insertCommonEvent(enterTime, exitTime - enterTime, "android.database.sqlite.SQLiteDatabase", methodName, eventType);
        }catch (Exception e){
            // Failures in reading the clock or dispatching are printed and dropped, so the wrapped
            // database result is still returned to the caller.
            e.printStackTrace();
        }
    }

}
