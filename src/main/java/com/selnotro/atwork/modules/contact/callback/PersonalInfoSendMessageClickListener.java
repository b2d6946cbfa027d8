/*
 * Hands clicks to PersonalInfoFragment.onSendMessageClick after reporting the clicked view to
 * MobileDispatcher. Instances come only from create, and each holds the one fragment passed in.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PersonalInfoSendMessageClickListener implements View.OnClickListener {

    private final PersonalInfoFragment presenter;

    private PersonalInfoSendMessageClickListener(PersonalInfoFragment presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(PersonalInfoFragment presenter) {
        return new PersonalInfoSendMessageClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        // The list is built fresh on every click, and its single View entry matches the single
        // View parameter in the signature string.
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The monitor receives the clicked view before the fragment does. onSendMessageClick runs
        // only once that reporting call has returned normally.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/PersonalInfoFragment$$Lambda$9", "onClick", "onClick(Landroid/view/View;)V");
        presenter.onSendMessageClick(v);
    }

}
