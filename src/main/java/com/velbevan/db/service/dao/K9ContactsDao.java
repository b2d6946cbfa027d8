/*
 * Searches and bulk-saves K9Contacts rows in the K9Contacts_ table for a mail box. The search
 * returns a raw cursor rather than objects. Saving converts each contact with K9ContactsConverter
 * inside a single transaction.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.K9ContactsConverter;
import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.db.DatabaseWrapper;

import java.util.List;

public class K9ContactsDao extends BaseDao {
    public static final String TAG = K9ContactsDao.class.getSimpleName();
    /**
     * Created eagerly; getInstance builds a new one under the lock on TAG only if this public
     * field has been set to null.
     */
    public static K9ContactsDao instance = new K9ContactsDao();

    public static K9ContactsDao getInstance() {
        synchronized (TAG) {
            if (null == instance) {
                instance = new K9ContactsDao();
            }

            return instance;
        }
    }


    public Cursor searchContacts(String k9MailId, CharSequence s) {
        // Substring match on contact_addr_ within one mail box; s = "ann" binds "%ann%". The
        // cursor is returned open, so the caller must close it.
        return getReadableDatabase().rawQuery("select * from K9Contacts_ where mail_box_id_=? and contact_addr_ like ?", new String[]{k9MailId, "%" + s.toString() + "%"});
    }

    public boolean saveContacts(List<K9Contacts> k9ContactsList) {
        // Null or empty input returns false before any transaction starts.
        if (null == k9ContactsList || k9ContactsList.isEmpty()) {
            return false;
        }

        DatabaseWrapper db = getWritableDatabase();

        try {
            db.beginTransaction();

            for (K9Contacts k9Contacts : k9ContactsList) {
                // Each contact replaces any conflicting row. An exception leaves the whole batch
                // uncommitted and returns false.
                getWritableDatabase().insertWithOnConflict("K9Contacts_", null, K9ContactsConverter.toContentValues(k9Contacts), SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }
}
