/*
 * Click listener that reports each click, then calls the static ContactInfoItemView.onShareClick
 * with the activity and string captured at creation, so no item view instance is involved.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ContactInfoShareClickListener implements View.OnClickListener {
    /**
     * The listener keeps a strong reference to this activity for as long as it stays attached to a
     * view.
     */
    private final Activity activity;
    private final String value;


    private ContactInfoShareClickListener(Activity activity, String str) {
        this.activity = activity;
        this.value = str;
    }

    public static View.OnClickListener create(Activity activity, String str) {
        return new ContactInfoShareClickListener(activity, str);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,"com/selnotro/atwork/modules/contact/component/ContactInfoItemView$$Lambda$2","onClick","onClick(Landroid/view/View;)V");
        ContactInfoItemView.onShareClick(this.activity, this.value, view);
    }
}
