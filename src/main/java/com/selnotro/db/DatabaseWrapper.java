/*
 * Wraps an SQLCipher database so callers use one type for queries, edits, transactions and
 * compiled statements. Each instance method passes its arguments straight to the wrapped database
 * and returns its result unchanged. Static helpers load the native libraries and open or delete
 * database files, and each opened database comes back already wrapped.
 */
package com.selnotro.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 对SQLiteDatabase进行的包装类，封装其方法
 */
public class DatabaseWrapper {

    /**
     * Every method reads this field at call time, so it must hold an open database before any
     * call.
     */
    public SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Returns the new row ID, or -1 when the insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    /**
     * Returns how many rows were changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns how many rows were removed.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return database.replace(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Pair each call with endTransaction, usually in a finally block; endTransaction commits only
     * if setTransactionSuccessful was called in between, and otherwise rolls back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void close() {
        database.close();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public StatementWrapper compileStatement(String sql) {
        return new StatementWrapper(database.compileStatement(sql));
    }

    /**
     * Must run before any database is opened, because SQLCipher needs its native libraries loaded
     * first.
     */
    public static void loadLibs(Context context) {
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * Resolves the name to the app's database directory with getDatabasePath, then opens the file
     * with the password, creating it if it is absent.
     */
    public static DatabaseWrapper openDatabase(Context context, String name, String password, SQLiteDatabase.CursorFactory factory) {
        File file = context.getDatabasePath(name);
        return new DatabaseWrapper(SQLiteDatabase.openOrCreateDatabase(file, password, factory));
    }

    public static DatabaseWrapper openDatabase(File file, String password, SQLiteDatabase.CursorFactory factory) {
        return new DatabaseWrapper(SQLiteDatabase.openOrCreateDatabase(file, password, factory));
    }

    /**
     * Uses the platform SQLiteDatabase, not SQLCipher, to remove the file together with its
     * journal files, and reports whether the deletion succeeded.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean deleteDatabase(File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }
}
