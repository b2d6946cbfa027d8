package com.velbevan.db.service;

import android.content.Context;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.db.AtworkDatabaseHelper;
import com.selnotro.db.DatabaseWrapper;

import java.util.List;

/**
 * Base of the DAOs: hands them the app database (opened on first use through
 * AtworkDatabaseHelper, which creates the tables) and the small SQL helpers they share.
 */
public abstract class BaseDao {

    private static AtworkDatabaseHelper sHelper;

    private static synchronized AtworkDatabaseHelper getHelper() {
        if (sHelper == null) {
            Context context = BaseApplication.appContext;
            DatabaseWrapper.loadLibs(context);
            sHelper = new AtworkDatabaseHelper(context);
        }
        return sHelper;
    }

    public static DatabaseWrapper getWritableDatabase() {
        return getHelper().getWritableDatabaseWrapper(AtworkDatabaseHelper.PASSWORD);
    }

    public static DatabaseWrapper getReadableDatabase() {
        return getHelper().getReadableDatabaseWrapper(AtworkDatabaseHelper.PASSWORD);
    }

    /**
     * Closes the database and deletes its file, with all that is stored (for a logout); the next
     * call creates it anew.
     */
    public static synchronized boolean deleteDatabase() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        return DatabaseWrapper.deleteDatabase(BaseApplication.appContext.getDatabasePath(AtworkDatabaseHelper.DATABASE_NAME));
    }

    /**
     * Removes every row of the table. True when the statement ran.
     */
    protected boolean clearTable(String tableName) {
        try {
            getWritableDatabase().execSQL("delete from " + tableName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the body of an "in (...)" clause from the values: 'a','b' (quotes inside a value are
     * doubled). An empty list gives '' so that the clause matches nothing.
     */
    protected static String buildInClause(List<String> values) {
        StringBuilder sb = new StringBuilder();
        if (values == null || values.isEmpty()) {
            return "''";
        }
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(value == null ? "" : value.replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    /**
     * True when a table of this name exists. The name may be given quoted, as
     * AbstractMessage.messageTableName gives it.
     */
    protected boolean tableExists(String tableName) {
        String name = tableName;
        if (name.length() > 1 && name.startsWith("'") && name.endsWith("'")) {
            name = name.substring(1, name.length() - 1);
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
