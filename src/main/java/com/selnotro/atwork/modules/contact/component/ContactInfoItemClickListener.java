/*
 * Click handler that reports the click to MobileDispatcher and then calls the static
 * ContactInfoItemView.onCopyClick with the activity and contact id captured by create.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactInfoItemClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String contactId;

    private ContactInfoItemClickListener(Activity activity, String contactId) {
        this.activity = activity;
        this.contactId = contactId;
    }

    public static View.OnClickListener create(Activity activity, String contactId) {
        return new ContactInfoItemClickListener(activity, contactId);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The reporting step matches the other listeners in this package: a one-element list
        // holding the view, plus fixed labels, sent before the copy action runs.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/component/ContactInfoItemView$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        // An Activity rather than a fragment is passed, and no item view instance is kept.
        ContactInfoItemView.onCopyClick(this.activity, this.contactId, v);
    }
}
