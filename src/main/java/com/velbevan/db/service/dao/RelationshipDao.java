package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.BaseDao;

import java.util.List;

/**
 * The login user's relationships to other users (relationship_): type 1 friend, type 2 contact.
 */
public class RelationshipDao extends BaseDao {

    /**
     * The type a contact added or removed one by one (a starred user) has.
     */
    private static final int TYPE_CONTACT = 2;

    private static final RelationshipDao instance = new RelationshipDao();

    private RelationshipDao() {
    }

    public static RelationshipDao getInstance() {
        return instance;
    }

    public boolean saveRelationship(Relationship relationship) {
        ContentValues values = new ContentValues();
        values.put("user_id_", relationship.mUserId);
        values.put("type_", relationship.mType);
        return -1 != getWritableDatabase().insertWithOnConflict("relationship_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves all in one transaction; false when that fails.
     */
    public boolean saveRelationships(List<Relationship> relationships) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (Relationship relationship : relationships) {
                saveRelationship(relationship);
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

    /**
     * The stored relationship of this type with the user, or null.
     */
    public Relationship getRelationship(String userId, String type) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select * from relationship_ where user_id_ = ? and type_ = ?", new String[]{userId, type});
            if (cursor.moveToNext()) {
                Relationship relationship = new Relationship();
                relationship.mUserId = cursor.getString(cursor.getColumnIndex("user_id_"));
                relationship.mType = cursor.getInt(cursor.getColumnIndex("type_"));
                return relationship;
            }
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * True when a relationship was removed.
     */
    public boolean removeRelationship(String userId, String type) {
        return 0 != getWritableDatabase().delete("relationship_", "user_id_ = ? and type_ = ?", new String[]{userId, type});
    }

    public boolean removeRelationshipsOfType(String type) {
        getWritableDatabase().delete("relationship_", "type_ = ?", new String[]{type});
        return true;
    }

    /**
     * Makes the user a contact.
     */
    public boolean addUserRelationship(String userId) {
        Relationship relationship = new Relationship();
        relationship.mUserId = userId;
        relationship.mType = TYPE_CONTACT;
        return saveRelationship(relationship);
    }

    /**
     * The user is no longer a contact.
     */
    public boolean removeUserRelationship(String userId) {
        return removeRelationship(userId, String.valueOf(TYPE_CONTACT));
    }
}
