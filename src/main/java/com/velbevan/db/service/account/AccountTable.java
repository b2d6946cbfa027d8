/*
 * Converts K9Account objects to and from rows of K9Accounts_, one column per field and no JSON
 * blob. toContentValues and fromCursor must name the same four columns, so a new field needs both
 * methods and the create statement in AtworkDatabaseHelper changed together.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.K9Account;

/**
 * Row mapping of K9Accounts_: the mail accounts, each tied to the app user (identifier_) that
 * added it.
 */
public class AccountTable {

    public static ContentValues toContentValues(K9Account account) {
        ContentValues values = new ContentValues();
        values.put("account_uuid_", account.accountuuid);
        values.put("identifier_", account.identifier);
        values.put("unread_", account.unread);
        values.put("latest_email_id_", account.latestemailid);
        return values;
    }

    /**
     * The cursor must sit on a row selected with all four columns, since each is looked up by
     * name.
     */
    public static K9Account fromCursor(Cursor cursor) {
        K9Account account = new K9Account();
        account.accountuuid = cursor.getString(cursor.getColumnIndex("account_uuid_"));
        account.identifier = cursor.getString(cursor.getColumnIndex("identifier_"));
        account.unread = cursor.getInt(cursor.getColumnIndex("unread_"));
        account.latestemailid = cursor.getString(cursor.getColumnIndex("latest_email_id_"));
        return account;
    }
}
