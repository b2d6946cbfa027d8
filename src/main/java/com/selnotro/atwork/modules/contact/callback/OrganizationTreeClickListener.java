/*
 * Click listener tied to one Organization, fixed when the listener is created. Each click goes to
 * ContactListFragment.onOrgTreeClick with that organization and the clicked view.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

final class OrganizationTreeClickListener implements View.OnClickListener {

    private final ContactListFragment contactFragment;
    /**
     * Captured per instance, so each organization needs its own listener, and a click always
     * reports the organization given to create.
     */
    private final Organization organization;

    private OrganizationTreeClickListener(ContactListFragment contactFragment, Organization organization) {
        this.contactFragment = contactFragment;
        this.organization = organization;
    }

    public static View.OnClickListener create(ContactListFragment contactFragment, Organization org) {
        return new OrganizationTreeClickListener(contactFragment, org);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Only the view goes into the monitor list; the organization is not reported there. The
        // monitor call completes before onOrgTreeClick runs.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/ContactFragment$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        contactFragment.onOrgTreeClick(organization, view);
    }

}
