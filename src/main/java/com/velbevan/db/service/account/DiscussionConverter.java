/*
 * Maps a Discussion to a discussion_ row and back. toContentValues writes id, org, name, avatar
 * and owner into their own columns and the rest as JSON through a Gson that drops the members
 * list. fromCursor parses that JSON and then overwrites those five fields from their columns. A
 * column update alone therefore takes effect without rewriting data_. Members come back as an
 * empty list, to be filled from discussion_member_.
 */
package com.velbevan.db.service.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

import java.util.ArrayList;

/**
 * Row mapping of discussion_. The members live in discussion_member_, so the JSON in data_ leaves
 * them out. Name, avatar and owner have their own columns because they are updated on their own.
 */
public class DiscussionConverter {

    /**
     * Skips only the members field declared on Discussion itself; every other field, including any
     * other field named members, is still written to data_.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == Discussion.class && "members".equals(f.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static ContentValues toContentValues(Discussion discussion) {
        ContentValues values = new ContentValues();
        values.put("discussion_id_", discussion.mDiscussionId);
        // The column is org_id with no trailing underscore, as in the create statement; fromCursor
        // reads the same name.
        values.put("org_id", discussion.mOrgId);
        values.put("name_", discussion.mName);
        values.put("avatar_", discussion.mAvatar);
        // The owner is kept as its own JSON so it can be replaced without touching data_; a null
        // owner leaves the column null.
        values.put("owner_", discussion.mOwner == null ? null : JsonUtil.toJson(discussion.mOwner));
        values.put("data_", GSON.toJson(discussion));
        return values;
    }

    public static Discussion fromCursor(Cursor cursor) {
        String data = cursor.getString(cursor.getColumnIndex("data_"));
        // A row without data_ still gives a Discussion, built from the columns alone.
        Discussion discussion = data == null ? null : GSON.fromJson(data, Discussion.class);
        if (discussion == null) {
            discussion = new Discussion();
        }
        discussion.mDiscussionId = cursor.getString(cursor.getColumnIndex("discussion_id_"));
        discussion.mOrgId = cursor.getString(cursor.getColumnIndex("org_id"));
        discussion.mName = cursor.getString(cursor.getColumnIndex("name_"));
        discussion.mAvatar = cursor.getString(cursor.getColumnIndex("avatar_"));
        discussion.mOwner = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("owner_")), DiscussionOwner.class);
        // Members are never in data_, so the list is always empty here rather than null.
        if (discussion.members == null) {
            discussion.members = new ArrayList<>();
        }
        return discussion;
    }
}
