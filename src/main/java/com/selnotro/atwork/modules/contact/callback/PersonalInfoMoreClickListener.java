/*
 * Click listener that forwards each click to PersonalInfoFragment.onMoreClick after passing the
 * clicked view to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PersonalInfoMoreClickListener implements View.OnClickListener {

    private final PersonalInfoFragment presenter;

    private PersonalInfoMoreClickListener(PersonalInfoFragment presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(PersonalInfoFragment presenter) {
        return new PersonalInfoMoreClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The view goes in a one-element list together with fixed name strings. This call finishes
        // before the fragment handles the click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/PersonalInfoFragment$$Lambda$6", "onClick", "onClick(Landroid/view/View;)V");
        presenter.onMoreClick(v);
    }

}
