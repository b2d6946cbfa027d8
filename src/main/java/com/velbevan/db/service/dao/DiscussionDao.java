/*
 * Persists Discussion records in the discussion_ table and keeps DiscussionCache and
 * DiscussionMemberStore in step with it. Reads convert rows with DiscussionConverter, and
 * getDiscussionWithMembers adds the member list from DiscussionMemberStore to a row read by
 * getDiscussion. Writes replace rows on conflict. saveWithMembers also rewrites the member rows
 * and caches the discussion, and saveAll runs it for a batch inside one transaction. Of the
 * single-field updates, only updateOwner also patches the cached object.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.DiscussionConverter;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.db.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscussionDao extends BaseDao {
    private static final String TAG = DiscussionDao.class.getSimpleName();

    private DiscussionDao() {

    }

    /**
     * Single shared instance; the private constructor keeps other code from creating more.
     */
    private static DiscussionDao instance = new DiscussionDao();

    public static DiscussionDao getInstance() {
        return instance;
    }


    /**
     * Substring match on name_: the key is wrapped in '%' on both sides, so a '%' or '_' inside
     * the key also acts as a LIKE wildcard. For key "dev" the bound pattern is "%dev%".
     */
    public List<Discussion> searchDiscussions(String key) {
        List<Discussion> result = new ArrayList<>();

        Cursor cursor = null;


        try {
            cursor = getReadableDatabase().rawQuery("select * from discussion_ where name_ like ?", new String[]{"%" + key + "%"});
            while (cursor.moveToNext()) {
                Discussion discussion = DiscussionConverter.fromCursor(cursor);
                result.add(discussion);
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }


    public boolean updateAvatar(String discussionId, String avatar) {
        // Always returns true. The table row changes, but any cached Discussion keeps its old
        // value.
        getWritableDatabase().execSQL("update discussion_ set avatar_ = ? where discussion_id_ = ?", new String[]{avatar, discussionId});
        return true;
    }

    public boolean updateName(String discussionId, String name) {
        getWritableDatabase().execSQL("update discussion_ set name_ = ? where discussion_id_ = ?", new String[]{name, discussionId});
        return true;
    }

    public boolean updateOwner(String discussionId, @Nullable DiscussionOwner owner) {
        // A null owner sets owner_ to NULL; otherwise the owner is stored as JSON text.
        String ownerStr = null;
        if (null != owner) {
            ownerStr = JsonUtil.toJson(owner);
        }

        getWritableDatabase().execSQL("update discussion_ set owner_ = ? where discussion_id_ = ?", new String[]{ownerStr, discussionId});

        // The cached copy, if there is one, is patched in place so readers of DiscussionCache see
        // the new owner without a reload.
        Discussion discussion = DiscussionCache.getInstance().getDiscussion(discussionId);
        if (null != discussion) {
            discussion.mOwner = owner;
        }

        return true;
    }

    public List<Discussion> getDiscussionsByOrg(String orgId) {

        List<Discussion> result = new ArrayList<>();

        // Filters on the org_id column and returns rows in the order SQLite yields them, without
        // sorting.
        Cursor cursor = getWritableDatabase().rawQuery("select * from discussion_ where org_id = ?", new String[]{orgId});
        try {
            while (null != cursor && cursor.moveToNext()) {
                Discussion discussion = DiscussionConverter.fromCursor(cursor);
                result.add(discussion);
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    public List<Discussion> getAllDiscussions() {
        List<Discussion> discussions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery("select * from discussion_", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Discussion discussion = DiscussionConverter.fromCursor(cursor);
                    discussions.add(discussion);


                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The order comes from Discussion's own compareTo, which Collections.sort requires.
        Collections.sort(discussions);
        return discussions;
    }


    public Discussion getDiscussion(String discussionId) {
        Discussion result = null;

        Cursor cursor = getWritableDatabase().rawQuery("select * from discussion_ where discussion_id_ = ?", new String[]{discussionId});

        try {

            // Only the first matching row is converted; null is returned when the id is unknown.
            if (cursor != null && cursor.moveToNext()) {
                result = DiscussionConverter.fromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return result;
    }

    public Discussion getDiscussionWithMembers(String discussionId) {
        Discussion discussion = getDiscussion(discussionId);
        if (null == discussion) {
            return null;
        }


        // Members are copied into a CopyOnWriteArrayList, so the list can be iterated while other
        // code adds or removes members without a ConcurrentModificationException.
        discussion.members = new CopyOnWriteArrayList<>(DiscussionMemberStore.getInstance().getMembers(discussionId));

        return discussion;
    }

    public boolean insertDiscussion(Discussion discussion) {
        long result = getWritableDatabase().insertWithOnConflict("discussion_", null, DiscussionConverter.toContentValues(discussion), SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, so any row id counts as success.
        return -1 != result;

    }

    public boolean saveWithMembers(Discussion discussion) {
        long result = getWritableDatabase().insertWithOnConflict("discussion_", null, DiscussionConverter.toContentValues(discussion), SQLiteDatabase.CONFLICT_REPLACE);

        boolean success = -1 != result;

        if (success) {
            // Each member is stamped with the discussion id first, so the saved member rows point
            // at this discussion.
            for (DiscussionMember discussionMember : discussion.members) {
                discussionMember.discussionId = discussion.mDiscussionId;
            }

            // replace the stored members with the current ones
            DiscussionMemberStore.getInstance().deleteMembers(discussion.mDiscussionId);
            DiscussionMemberStore.getInstance().saveMembers(discussion.members);

            // The cache is updated only after the row and members are written, and only when the
            // insert succeeded.
            DiscussionCache.getInstance().putDiscussion(discussion.mDiscussionId, discussion);
        }

        return success;
    }

    /**
     * Runs saveWithMembers for each discussion in one transaction. Its boolean result is ignored,
     * so only an exception makes this return false, and in that case the transaction is left
     * uncommitted.
     */
    public boolean saveAll(List<Discussion> discussions) {
        DatabaseWrapper db = getWritableDatabase();

        try {
            db.beginTransaction();

            for (Discussion discussion : discussions) {
                saveWithMembers(discussion);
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

    public boolean clearDiscussions() {
        // Delegates to BaseDao.clearTable; member rows and DiscussionCache are not touched here.
        return clearTable("discussion_");
    }

    public boolean deleteDiscussion(String discussionId) {
        // Returns true when at least one row was deleted. Member rows and cache entries for the id
        // stay as they are.
        int result = getWritableDatabase().delete("discussion_", "discussion_id_=?", new String[]{discussionId});
        return result != 0;
    }
}
