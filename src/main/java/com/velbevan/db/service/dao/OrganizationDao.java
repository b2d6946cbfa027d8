/*
 * Keeps organizations in organization_, keyed by org_code_, each stored whole as JSON in data_.
 * Reads go through queryOrganizations, which drops rows whose JSON gives no Organization. Saves
 * replace rows by code inside one transaction. Lookups and deletes take a single code or a list
 * that buildInClause places into the SQL.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.db.DatabaseWrapper;
import com.velbevan.db.service.BaseDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizations stored locally (organization_), the org as JSON in data_.
 */
public class OrganizationDao extends BaseDao {

    /**
     * Gets the loaded organizations: result[0] is the List of Organization.
     */
    public interface Callback {
        void onResult(Object... result);
    }

    private static final OrganizationDao instance = new OrganizationDao();

    private OrganizationDao() {
    }

    public static OrganizationDao getInstance() {
        return instance;
    }

    /**
     * The codes of all organizations stored locally, in code order.
     */
    public List<String> getOrgCodesFromDb(Context context) {
        List<String> orgCodes = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the code column is read, so no JSON is parsed here.
            cursor = getReadableDatabase().rawQuery("select org_code_ from organization_ order by org_code_", new String[0]);
            while (cursor.moveToNext()) {
                orgCodes.add(cursor.getString(0));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return orgCodes;
    }

    public Organization getOrganization(String orgCode) {
        List<Organization> organizations = queryOrganizations("select * from organization_ where org_code_ = ?", new String[]{orgCode});
        // Null when the code is not stored or its JSON does not parse to an Organization.
        return organizations.isEmpty() ? null : organizations.get(0);
    }

    /**
     * The stored organizations among the codes; codes not stored are left out.
     */
    public List<Organization> getOrganizations(List<String> orgCodes) {
        return queryOrganizations("select * from organization_ where org_code_ in (" + buildInClause(orgCodes) + ")", new String[0]);
    }

    /**
     * Stores the organizations in one transaction, replacing stored ones; false when that fails.
     */
    public boolean saveOrganizations(List<Organization> organizations) {
        DatabaseWrapper db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (Organization organization : organizations) {
                // Only the code and the JSON are written; a later organization in the list with
                // the same code replaces an earlier one.
                ContentValues values = new ContentValues();
                values.put("org_code_", organization.mOrgCode);
                values.put("data_", JsonUtil.toJson(organization));
                db.insertWithOnConflict("organization_", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
     * True when the organization was stored and is removed.
     */
    public boolean deleteOrganization(String orgCode) {
        return 0 != getWritableDatabase().delete("organization_", "org_code_ = ?", new String[]{orgCode});
    }

    public boolean deleteOrganizations(List<String> orgCodes) {
        // The codes are in the SQL text, so no arguments are bound. The result is true when at
        // least one row went: with three codes of which one is stored, one row is deleted and the
        // result is true.
        return 0 != getWritableDatabase().delete("organization_", "org_code_ in (" + buildInClause(orgCodes) + ")", null);
    }

    private List<Organization> queryOrganizations(String sql, String[] args) {
        List<Organization> organizations = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                Organization organization = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex("data_")), Organization.class);
                // A null from fromJson is left out rather than added.
                if (null != organization) {
                    organizations.add(organization);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return organizations;
    }
}
