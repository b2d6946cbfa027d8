/*
 * Keeps locally known users in user_: a few searchable fields in their own columns and the whole
 * user as JSON in data_, which every read turns back into a User. Lookups by id, username, id list
 * and keyword all run through queryUsers. Friends and contacts are picked by matching against
 * relationship_, not by the type_ column of user_. Writes replace whole rows, so
 * insertOrUpdateUser reads the stored type_ first to carry it over.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The users known locally (user_), the user as JSON in data_. Friends and contacts are the users
 * with a relationship of type 1 and 2 (RelationshipDao).
 */
public class ContactListStore extends BaseDao {

    private static final ContactListStore instance = new ContactListStore();

    private ContactListStore() {
    }

    public static ContactListStore getInstance() {
        return instance;
    }

    public User getUserById(String userId) {
        List<User> users = queryUsers("select * from user_ where user_id_ = ?", new String[]{userId});
        // Null both when no row matches and when the row's JSON does not give a User.
        return users.isEmpty() ? null : users.get(0);
    }

    public User getUserByUsername(String username) {
        List<User> users = queryUsers("select * from user_ where username_ = ?", new String[]{username});
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Stores the user, replacing the stored one. The type of a stored user is kept.
     */
    public boolean insertOrUpdateUser(User user) {
        // This stays null for a user not yet stored, so a new user is written with no type.
        Integer type = null;
        Cursor cursor = null;
        try {
            // The type is read first because the replace below rewrites every column; without it,
            // an update would clear the stored type_.
            cursor = getReadableDatabase().rawQuery("select type_ from user_ where user_id_ = ?", new String[]{user.mUserId});
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                type = cursor.getInt(0);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1 != getWritableDatabase().insertWithOnConflict("user_", null, toValues(user, type), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the users with the given type in one transaction; false when that fails.
     */
    public boolean saveUsers(List<User> users, int type) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (User user : users) {
                // Every user gets the given type, overwriting any type_ stored before.
                db.insertWithOnConflict("user_", null, toValues(user, type), SQLiteDatabase.CONFLICT_REPLACE);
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
     * The stored users among the ids; ids not stored are left out.
     */
    public List<User> queryUsersByIds(List<String> userIds) {
        // The ids are placed in the SQL text by buildInClause, so no bind arguments are passed;
        // rows come back in SQLite's order, not in the order of userIds.
        return queryUsers("select * from user_ where user_id_ in (" + buildInClause(userIds) + ")", new String[0]);
    }

    /**
     * The ids that have no stored user, in the given order.
     */
    public List<String> getMissingIds(List<String> userIds) {
        List<String> storedIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select user_id_ from user_ where user_id_ in (" + buildInClause(userIds) + ")", new String[0]);
            while (cursor.moveToNext()) {
                storedIds.add(cursor.getString(0));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        List<String> missing = new ArrayList<>();
        // The caller's order and duplicates are kept: for [a, b, a] with only b stored, the result
        // is [a, a]. contains scans the list, so the cost grows with both list sizes.
        for (String userId : userIds) {
            if (!storedIds.contains(userId)) {
                missing.add(userId);
            }
        }
        return missing;
    }

    public List<User> queryFriends() {
        // Friends are the users with a type 1 row in relationship_; a relationship whose user is
        // not in user_ yields nothing.
        return queryUsers("select * from user_ where user_id_ in (select user_id_ from relationship_ where type_ = 1)", new String[0]);
    }

    public List<User> queryContacts() {
        return queryUsers("select * from user_ where user_id_ in (select user_id_ from relationship_ where type_ = 2)", new String[0]);
    }

    /**
     * The users whose name, pinyin, initials or username contain the keyword; with a type other
     * than -1 only those with a relationship of that type.
     */
    public List<User> searchContacts(String keyword, int type) {
        // LIKE treats % and _ in the keyword as wildcards too; an empty keyword becomes %% and
        // matches every user with any of the four columns set.
        String like = "%" + keyword + "%";
        String sql = "select * from user_ where (name_ like ? or pinyin_ like ? or initial_ like ? or username_ like ?)";
        // -1 means no relationship filter; any other type is bound as a string and compared with
        // relationship_.type_.
        if (-1 == type) {
            return queryUsers(sql, new String[]{like, like, like, like});
        }
        return queryUsers(sql + " and user_id_ in (select user_id_ from relationship_ where type_ = ?)",
                new String[]{like, like, like, like, String.valueOf(type)});
    }

    private List<User> queryUsers(String sql, String[] args) {
        List<User> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                User user = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), User.class);
                // Rows whose data_ gives no User are skipped, so the result can be shorter than
                // the row count.
                if (null != user) {
                    users.add(user);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return users;
    }

    private static ContentValues toValues(User user, Integer type) {
        ContentValues values = new ContentValues();
        values.put("user_id_", user.mUserId);
        values.put("username_", user.mUsername);
        values.put("domain_id_", user.mDomainId);
        values.put("name_", user.mName);
        values.put("pinyin_", user.mPinyin);
        values.put("initial_", user.mInitial);
        // This may be null: insertOrUpdateUser passes the stored type or null, and saveUsers
        // passes its argument.
        values.put("type_", type);
        values.put("data_", JsonUtil.toJson(user));
        return values;
    }
}
