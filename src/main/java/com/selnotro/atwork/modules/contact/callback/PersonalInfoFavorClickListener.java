/*
 * Click listener that forwards each click to PersonalInfoFragment.onFavorClick after passing the
 * clicked view to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PersonalInfoFavorClickListener implements View.OnClickListener {

    private final PersonalInfoFragment presenter;

    private PersonalInfoFavorClickListener(PersonalInfoFragment presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(PersonalInfoFragment presenter) {
        return new PersonalInfoFavorClickListener(presenter);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The view goes in a one-element list together with fixed name strings. This call finishes
        // before the fragment handles the favor click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/contact/fragment/PersonalInfoFragment$$Lambda$7", "onClick", "onClick(Landroid/view/View;)V");
        presenter.onFavorClick(v);
    }

}
