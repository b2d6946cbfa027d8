/*
 * Handles a pick in the organization switch dialog: closes the dialog, clears the stored
 * organization settings for the picked organization's code, then refreshes the opening fragment if
 * it is one of the two handled types.
 */
package com.selnotro.atwork.modules.main.home;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.component.OrgSwitchDialog;
import com.selnotro.atwork.helper.OrgSettingsManager;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.aboutme.account.AboutMeFragment;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.app.helper.AppSyncHelper;

final class OrgSelectCallback implements OrgSwitchDialog.OrgSelectListener {
    private final OrgSwitchDialog dialog;
    private final Activity activity;
    private final Fragment fragment;

    private OrgSelectCallback(OrgSwitchDialog dialog, Activity activity, Fragment fragment) {
        this.dialog = dialog;
        this.activity = activity;
        this.fragment = fragment;
    }

    public static OrgSwitchDialog.OrgSelectListener create(OrgSwitchDialog dialog, Activity activity, Fragment fragment) {
        return new OrgSelectCallback(dialog, activity, fragment);
    }

    @Override
    public void onOrgSelected(Organization organization) {
        this.dialog.dismiss();
        OrgSettingsManager.getInstance().clearOrgSettings(activity, organization.mOrgCode);

        // The app list reload uses the current org code read from OrgManager after the settings
        // were cleared, then the fragment refreshes its title.
        if (fragment instanceof AppFragment) {
            AppSyncHelper.loadAppsAsync(OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext), true);
            ((AppFragment) this.fragment).refreshTitle();
        }

        // The AboutMeFragment cache is cleared through a static call before the view is refreshed;
        // fragments of any other type get no refresh.
        if (fragment instanceof AboutMeFragment) {
            AboutMeFragment.clearCache();
            ((AboutMeFragment) this.fragment).refreshView();
        }
    }
}
