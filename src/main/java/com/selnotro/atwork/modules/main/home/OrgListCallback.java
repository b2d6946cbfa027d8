/*
 * Receives the stored organization records loaded by MainFragmentHelper.loadOrgList and opens the
 * switch dialog when there are any.
 */
package com.selnotro.atwork.modules.main.home;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.List;

final class OrgListCallback implements OrganizationDao.Callback {
    private final Activity activity;
    private final Fragment fragment;

    private OrgListCallback(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static OrganizationDao.Callback create(Activity activity, Fragment fragment) {
        return new OrgListCallback(activity, fragment);
    }

    @Override
    public void onResult(Object[] result) {
        // The list is expected in the first slot of result; a null result or an empty list shows
        // nothing, and the unchecked cast throws ClassCastException if that slot holds another
        // type.
        if (result != null) {
            List<Organization> list = (List) result[0];
            if (!CollectionUtils.isEmpty(list)) {
                MainFragmentHelper.showOrgSwitchDialog(activity, fragment, list);
            }
        }
    }
}
