/*
 * Click handler for a contact info row that first reports the click to MobileDispatcher and then
 * hands the row's fragment, identifier and clicked view to ContactInfoItemView.onPhoneClick.
 * Instances come only from create, because the constructor is private, and they keep their three
 * values for the listener's lifetime.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

final class ContactInfoItemActionListener implements View.OnClickListener {
    private final ContactInfoItemView itemView;
    private final BaseFragment target;
    private final String identifier;

    private ContactInfoItemActionListener(ContactInfoItemView itemView, BaseFragment target, String identifier) {
        this.itemView = itemView;
        this.target = target;
        this.identifier = identifier;
    }

    public static View.OnClickListener create(ContactInfoItemView itemView, BaseFragment target, String identifier) {

        return new ContactInfoItemActionListener(itemView, target, identifier);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The clicked view goes into a fresh one-element list, and the class, method and signature
        // labels are fixed strings. Reporting comes before delegation, so the click is recorded
        // even if onPhoneClick throws.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/component/ContactInfoItemView$$Lambda$4", "onClick",
                "onClick(Landroid/view/View;)V");
        this.itemView.onPhoneClick(this.target, this.identifier, v);

    }

}
