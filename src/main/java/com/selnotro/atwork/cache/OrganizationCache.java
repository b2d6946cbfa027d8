/*
 * Singleton around the organization tables. queryOrganizations reads the stored org codes, loads
 * those organizations and sorts them; queryOrganizationsDetailed then fills in each one's user id
 * from the relationship table. Both are synchronous and run on the caller's thread, so
 * loadOrganizations wraps the detailed query in a task on dbExecutor. The save methods are
 * fire-and-forget writes on the same executor whose boolean results are discarded, and the load
 * methods deliver results to callbacks on the main thread from onPostExecute.
 */
package com.selnotro.atwork.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velbevan.db.service.BaseDbService;
import com.velbevan.db.service.dao.OrganizationDao;
import com.velbevan.db.service.dao.OrgRelationshipService;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OrganizationCache extends BaseDbService {
    private static final String TAG = OrganizationCache.class.getSimpleName();

    private static OrganizationCache instance = new OrganizationCache();

    private OrganizationCache() {

    }

    public static OrganizationCache getInstance() {
        return instance;
    }

    public void loadOrgCodes(final Context context, final OrgCodesCallback callback) {
        new AsyncTask<Void, Void, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                return OrganizationDao.getInstance().getOrgCodesFromDb(context);
            }

            @Override
            protected void onPostExecute(List<String> orgCodes) {
                deliverResult(orgCodes);
            }

            protected void deliverResult(List<String> orgCodes) {
                // Called without a null check, unlike the callback in loadOrganizations.
                callback.onOrgCodesLoaded(orgCodes);
            }
        }.executeOnExecutor(dbExecutor);
    }

    public interface CountCallback {
        void onCountLoaded(int count);
    }

    public interface OrgCodesCallback {
        void onOrgCodesLoaded(List<String> orgCodes);
    }

    /**
     * Blocking two-step read: the org codes first, then the organizations for exactly those codes;
     * call it off the main thread.
     */
    public List<Organization> queryOrganizations(Context context) {
        List<String> orgCodes = OrganizationDao.getInstance().getOrgCodesFromDb(context);

        List<Organization> orgs = OrganizationDao.getInstance().getOrganizations(orgCodes);

        // Sorts in place by Organization's natural ordering, its compareTo.
        Collections.sort(orgs);

        return orgs;
    }

    public void loadOrganizations(final Context context, final OrganizationDao.Callback callback) {
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                return queryOrganizationsDetailed(context);
            }

            @Override
            protected void onPostExecute(List<Organization> orgs) {
                deliverResult(orgs);
            }

            protected void deliverResult(List<Organization> orgs) {
                // A null callback is allowed; the list is then dropped.
                if (null != callback) {
                    callback.onResult(orgs);
                }
            }
        }.executeOnExecutor(dbExecutor);
    }

    /**
     * Declared non-null; it fills in and returns the same list that queryOrganizations built.
     */
    @NonNull
    public List<Organization> queryOrganizationsDetailed(Context context) {
        List<Organization> orgs = queryOrganizations(context);

        List<String> orgCodes = new ArrayList<>();
        for (Organization org : orgs) {
            orgCodes.add(org.mOrgCode);
        }

        // One lookup for all codes at once instead of a query per organization.
        HashMap<String, String> userIdMap = OrgRelationshipService.getInstance().getUserIdMapByOrgCodes(orgCodes);

        for (Organization org : orgs) {
            String userId = userIdMap.get(org.mOrgCode);

            // Only non-empty ids overwrite mUserId; for example, with orgs A and B and a map of
            // {A: u1}, A gets u1 and B keeps whatever mUserId it already had.
            if (!StringUtils.isEmpty(userId)) {
                org.mUserId = userId;
            }
        }

        return orgs;
    }

    public void saveOrganizations(final List<Organization> orgs) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return OrganizationDao.getInstance().saveOrganizations(orgs);
            }
        }.executeOnExecutor(dbExecutor);
    }

    public void saveOrgRelationships(final List<OrgRelationship> relationships) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return OrgRelationshipService.getInstance().insertAll(relationships);
            }
        }.executeOnExecutor(dbExecutor);
    }

    public void saveOrgRelationshipsOfType(final String userId, final int type, final List<OrgRelationship> relationships) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Passes userId and type through together with the new list; how the old rows are
                // replaced is decided by OrgRelationshipService.
                return OrgRelationshipService.getInstance().replaceRelationships(userId, type, relationships);
            }
        }.executeOnExecutor(dbExecutor);
    }


    public void loadOrgRelationCount(final String userId, final CountCallback callback) {

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return OrgRelationshipService.getInstance().countType0ByUserId(userId);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The count is unboxed into an int on the main thread, and the callback is not
                // null-checked.
                callback.onCountLoaded(result);
            }
        }.executeOnExecutor(dbExecutor);
    }
}
