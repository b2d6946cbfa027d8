/*
 * Click listener for a contact info row. It reports the click to MobileDispatcher, then calls the
 * row's onSmsClick with a string and a PersonalInfoFragment, both fixed when create builds the
 * listener.
 */
package com.selnotro.atwork.modules.contact.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.contact.callback.PersonalInfoFragment;

import java.util.ArrayList;
import java.util.List;

final class ContactInfoClickListener implements View.OnClickListener {
    private final ContactInfoItemView itemView;
    /**
     * Stored as given and passed unchanged to onSmsClick on every click, so a null here reaches
     * onSmsClick as null.
     */
    private final String value;
    private final PersonalInfoFragment fragment;

    private ContactInfoClickListener(ContactInfoItemView contactInfoItemView, String str, PersonalInfoFragment personalInfoFragment) {
        this.itemView = contactInfoItemView;
        this.value = str;
        this.fragment = personalInfoFragment;
    }

    public static View.OnClickListener create(ContactInfoItemView contactInfoItemView, String str, PersonalInfoFragment personalInfoFragment) {
        return new ContactInfoClickListener(contactInfoItemView, str, personalInfoFragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Uses the same reporting step as the other listeners in this package, with this row's
        // identifier strings, and runs it before the SMS handler.
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/contact/component/ContactInfoItemView$$Lambda$1","onClick","onClick(Landroid/view/View;)V");
        this.itemView.onSmsClick(this.value, this.fragment, view);
    }
}
