/*
 * Adapts SQLCipher's open helper so subclasses only handle DatabaseWrapper objects. The library
 * calls onCreate for a new database and onUpgrade when the stored version is older than the one
 * given to the constructor, and both pass the raw database on, wrapped, to createTables or
 * upgradeTables.
 */
package com.selnotro.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The password decrypts the file, and opening it can run onCreate or onUpgrade before the
     * wrapper is returned.
     */
    public DatabaseWrapper getReadableDatabaseWrapper(String password) {
        return new DatabaseWrapper(super.getReadableDatabase(password));
    }

    public DatabaseWrapper getWritableDatabaseWrapper(String password) {
        return new DatabaseWrapper(super.getWritableDatabase(password));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(new DatabaseWrapper(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(new DatabaseWrapper(db), oldVersion, newVersion);
    }

    public abstract void createTables(DatabaseWrapper db);

    public abstract void upgradeTables(DatabaseWrapper db, int oldVersion, int newVersion);
}
