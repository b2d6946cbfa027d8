/*
 * Static helpers for organization switching on the main screen. One shows a view only when the
 * organization relation count loaded for the login user is above one. The other loads stored
 * organizations and, through OrgListCallback and OrgSelectCallback, opens a switch dialog and
 * applies the chosen organization.
 */
package com.selnotro.atwork.modules.main.home;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cache.OrganizationCache;
import com.selnotro.atwork.component.OrgSwitchDialog;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;

import java.util.List;

public class MainFragmentHelper {

    /**
     * A null view skips the load entirely; otherwise the count arrives later in
     * ViewVisibilityListener.
     */
    public static void bindVisibilityListener(Activity activity, View view) {
        if (view != null) {
            OrganizationCache.getInstance().loadOrgRelationCount(AccountManager.getInstance().getLoginUserId(activity), ViewVisibilityListener.create(view));
        }
    }


    public static void loadOrgList(Activity activity, Fragment fragment) {
        OrganizationManager.getInstance().storeOrganizationRecord(activity, OrgListCallback.create(activity, fragment));
    }

    /**
     * Called from OrgListCallback only with a non-empty list; the selection listener gets the
     * dialog itself so it can dismiss it after a pick.
     */
    static void showOrgSwitchDialog(Activity activity, Fragment fragment, List<Organization> organizationList) {
        OrgSwitchDialog orgSwitchDialog = new OrgSwitchDialog();
        orgSwitchDialog.setTitle(0, activity.getString(R.string.switch_orgs));
        orgSwitchDialog.setOrgList(organizationList);
        orgSwitchDialog.setOrgSelectListener(OrgSelectCallback.create(orgSwitchDialog, activity, fragment));
        orgSwitchDialog.show(fragment.getFragmentManager(), "org_switch");
    }
}
