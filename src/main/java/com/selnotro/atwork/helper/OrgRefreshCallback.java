/*
 * Receives the organizations loaded by OrganizationDao and passes them with the stored context to
 * OrganizationManager.checkOrgsUpdate.
 */
package com.selnotro.atwork.helper;

import android.content.Context;

import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.List;

final class OrgRefreshCallback implements OrganizationDao.Callback {

    private final Context context;


    private OrgRefreshCallback(Context context) {
        this.context = context;
    }

    public static OrganizationDao.Callback create(Context context) {
        return new OrgRefreshCallback(context);
    }

    @Override
    public void onResult(Object[] result) {
        // Expects the first element of the result to be a List of Organization; any other type
        // fails this unchecked cast once the list is used.
        List<Organization> organizations = (List<Organization>) result[0];
        OrganizationManager.getInstance().checkOrgsUpdate(context, organizations, null);
    }
}
