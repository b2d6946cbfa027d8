/*
 * Click listener bound to one Organization. Each click first hands the clicked view, together with
 * a fixed class, method and signature description, to MobileDispatcher.monitorListener. It then
 * passes the organization and the view to OrgSwitchDialog.onOrganizationClick. Instances come from
 * the of factory.
 */
package com.selnotro.atwork.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

final class OrganizationClickListener implements View.OnClickListener {
    private final OrgSwitchDialog dialog;
    private final Organization organization;

    private OrganizationClickListener(final OrgSwitchDialog dialog, final Organization organization) {
        this.dialog = dialog;
        this.organization = organization;
    }

    public static View.OnClickListener of(final OrgSwitchDialog dialog, final Organization organization) {
        return new OrganizationClickListener(dialog, organization);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/component/OrgSwitchDialog$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        dialog.onOrganizationClick(organization, view);
    }
}
