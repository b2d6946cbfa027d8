/*
 * Reads and writes the org_relationship_ table, which links user ids to org codes with a numeric
 * type_, through one shared instance created when the class loads. Queries filter by user and by
 * type 0 or 1, and OrgRelationshipConverter maps each row. Writes go through insert, which
 * insertAll and replaceRelationships call inside a transaction on the same writable database. The
 * delete methods take type -1 to match every type for a user, and a count helper returns how many
 * type 0 links a user has.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.account.OrgRelationshipConverter;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.db.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgRelationshipService extends BaseDao{
    private static final String TAG = OrgRelationshipService.class.getSimpleName();

    private static OrgRelationshipService instance = new OrgRelationshipService();

    public static OrgRelationshipService getInstance() {
        return instance;
    }

    private OrgRelationshipService() {
    }

    @NonNull
    public List<String> getOrgCodesByUserType0(String userId) {
        List<String> orgCodeList = new ArrayList<>();
        Cursor cursor = getWritableDatabase().rawQuery("select * from org_relationship_ where user_id_=? and type_=0", new String[]{userId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OrgRelationship orgRelationship = OrgRelationshipConverter.fromCursor(cursor);
                orgCodeList.add(orgRelationship.mOrgCode);
            }
            cursor.close();
        }
        return orgCodeList;
    }

    public HashMap<String, String> getUserIdMapByOrgCodes(List<String> list) {
        HashMap<String, String> orgCodeMapByUserId = new HashMap<>();
        // The org codes are placed into the SQL text by buildInClause rather than bound as
        // arguments, which is why rawQuery receives an empty argument array.
        String sb = "select * from org_relationship_ where org_code_ in (" + buildInClause(list) + ") and type_=1";
        DatabaseWrapper db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sb, new String[]{});

            while (cursor != null && cursor.moveToNext()) {
                OrgRelationship orgRelationship = OrgRelationshipConverter.fromCursor(cursor);
                // Keys are org codes and values are user ids; if two type 1 rows share an org
                // code, the row read later replaces the earlier entry.
                orgCodeMapByUserId.put(orgRelationship.mOrgCode, orgRelationship.mUserId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orgCodeMapByUserId;
    }

    @NonNull
    public List<String> getOrgCodesByUserType1(String userId) {
        List<String> orgCodeList = new ArrayList<>();
        DatabaseWrapper db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from org_relationship_ where user_id_=? and type_=1", new String[]{userId});
            while (cursor != null && cursor.moveToNext()) {
                OrgRelationship orgRelationship = OrgRelationshipConverter.fromCursor(cursor);
                orgCodeList.add(orgRelationship.mOrgCode);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orgCodeList;
    }

    public boolean insert(OrgRelationship orgRelationship) {
        // Returns false only when insertWithOnConflict reports -1; conflict mode 5 is passed
        // through unchanged.
        if (-1 == getWritableDatabase().insertWithOnConflict("org_relationship_", null, OrgRelationshipConverter.getContentValues(orgRelationship), 5)) {
            return false;
        }
        return true;
    }

    public boolean insertAll(List<OrgRelationship> list) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        try {
            databaseWrapper.beginTransaction();
            for (OrgRelationship orgRelationship : list) {
                insert(orgRelationship);
            }
            // Reached only if no insert throws; a row whose insert returns false still lets the
            // batch be marked successful.
            databaseWrapper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Ending the transaction in finally runs on both paths, so after an exception the
            // transaction is closed without having been marked successful.
            databaseWrapper.endTransaction();
        }
        return true;
    }

    public boolean replaceRelationships(String userId, int type, List<OrgRelationship> relationships) {
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        try {
            databaseWrapper.beginTransaction();
            // Deleting the old rows and inserting the new ones in one transaction lets the swap
            // succeed or fail together; with type -1, every relationship of the user is removed
            // first.
            deleteByUserAndType(userId, type);
            for (OrgRelationship orgRelationship : relationships) {
                insert(orgRelationship);
            }
            databaseWrapper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            databaseWrapper.endTransaction();
        }
        return true;
    }

    public boolean deleteByUserAndType(String userId, int type) {
        int count;
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        // A type of -1 acts as a wildcard: type_ is left out of the filter, so rows of every type
        // for the user are deleted.
        if (-1 == type) {
            count = databaseWrapper.delete("org_relationship_", "user_id_ = ?", new String[]{userId});
        } else {
            count = databaseWrapper.delete("org_relationship_", "user_id_ = ? and type_ = ?", new String[]{userId, String.valueOf(type)});
        }
        return count != 0;
    }

    public boolean deleteByUserAndOrgCodes(String userId, int type, List<String> orgCodes) {
        int count;
        DatabaseWrapper databaseWrapper = getWritableDatabase();
        if (-1 == type) {
            // Only userId is bound; the org code list is inlined into the where clause by
            // buildInClause.
            count = databaseWrapper.delete("org_relationship_", "user_id_ = ? and org_code_ in (" + buildInClause(orgCodes) + ")", new String[]{userId});
        } else {
            count = databaseWrapper.delete("org_relationship_", "user_id_ = ? and type_ = ? and org_code_ in (" + buildInClause(orgCodes) + ")", new String[]{userId, String.valueOf(type)});
        }
        return count != 0;
    }

    public int countType0ByUserId(String userId) {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = getReadableDatabase().rawQuery("select count(*) as count from org_relationship_ where user_id_ = ? and type_ = ?", new String[]{userId, String.valueOf(0)});
            // An aggregate count returns a single row, so the value read is the number of matching
            // type 0 links, such as 2 for a user in two such orgs; 0 is also returned if no row is
            // read.
            if (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
