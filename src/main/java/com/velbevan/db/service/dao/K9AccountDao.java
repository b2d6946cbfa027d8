/*
 * Keeps K9Account records in the K9Accounts_ table, looked up by account uuid or by identifier,
 * with AccountTable converting between rows and objects. saveAccount and insertAccount both
 * replace any conflicting row. saveAccount does it inside its own transaction and reports only
 * exceptions; insertAccount is a bare insert whose -1 result signals failure. Deletion reports
 * whether any row was removed.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.AccountTable;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.db.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class K9AccountDao extends BaseDao {
    private static final String TAG = K9AccountDao.class.getSimpleName();
    private static K9AccountDao instance = new K9AccountDao();

    public static K9AccountDao getInstance() {
        // Returns the shared instance while holding the lock on TAG; the null check creates a new
        // one only if the field is empty.
        synchronized (TAG) {

            if (null == instance) {
                instance = new K9AccountDao();
            }

            return instance;
        }
    }


    public List<K9Account> getAccountsByIdentifier(String identifier) {
        List<K9Account> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from K9Accounts_ where identifier_ = ?", new String[]{identifier});
        if (null != cursor) {
            // getCount is checked first because the do-while reads a row before testing
            // moveToNext. An empty result returns an empty list.
            if (0 != cursor.getCount()) {
                cursor.moveToFirst();
                do {
                    result.add(AccountTable.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return result;
    }

    @Nullable
    public K9Account getAccount(String accountUuid) {
        Cursor cursor = getReadableDatabase().rawQuery("select * from K9Accounts_ where account_uuid_ = ?", new String[]{accountUuid});

        if (null != cursor) {
            // No match closes the cursor and returns null; otherwise only the first row is
            // converted.
            if (0 == cursor.getCount()) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            K9Account result = AccountTable.fromCursor(cursor);
            cursor.close();
            return result;
        }
        return null;
    }

    public boolean saveAccount(K9Account k9Account) {
        DatabaseWrapper database = getWritableDatabase();
        try {
            // A single insert wrapped in a transaction. An exception leaves the transaction
            // uncommitted and the method returns false, while an insert that returns -1 still
            // yields true.
            database.beginTransaction();
            database.insertWithOnConflict("K9Accounts_", null, AccountTable.toContentValues(k9Account), SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean deleteAccount(String accountUuid) {
        int result = getWritableDatabase().delete("K9Accounts_", "account_uuid_ = ?", new String[]{accountUuid});
        // Returns true only when at least one row matched the uuid.
        return result != 0;
    }

    public boolean insertAccount(K9Account k9Account) {
        long result = getWritableDatabase().insertWithOnConflict("K9Accounts_", null, AccountTable.toContentValues(k9Account), SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }
}
