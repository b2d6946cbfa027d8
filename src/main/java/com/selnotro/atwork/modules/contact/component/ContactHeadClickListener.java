/*
 * Click listener for a contact head view. It reports each click to MobileDispatcher, then passes
 * the organization captured at creation and the clicked view to the head view's onManagerClick.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.ArrayList;
import java.util.List;

final class ContactHeadClickListener implements View.OnClickListener {
    private final ContactHeadView headView;
    /**
     * Set once in create, so every click passes this same organization.
     */
    private final Organization organization;

    private ContactHeadClickListener(ContactHeadView contactHeadView, Organization organization) {
        this.headView = contactHeadView;
        this.organization = organization;
    }

    public static View.OnClickListener create(ContactHeadView contactHeadView, Organization organization) {
        return new ContactHeadClickListener(contactHeadView, organization);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The click is reported first, so it is already recorded even if onManagerClick throws.
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/contact/component/ContactHeadView$$Lambda$1","onClick","onClick(Landroid/view/View;)V");
        this.headView.onManagerClick(this.organization, view);
    }
}
