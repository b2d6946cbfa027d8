package com.selnotro.atwork.modules.contact.callback;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PersonalInfoColleagueClickListener implements View.OnClickListener {


    /**
     * Holds no state, so one shared instance serves every view.
     */
    private static final PersonalInfoColleagueClickListener INSTANCE = new PersonalInfoColleagueClickListener();

    private PersonalInfoColleagueClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/contact/fragment/PersonalInfoFragment$$Lambda$11", "onClick",
                "onClick(Landroid/view/View;)V");
        // Static handler: no fragment is needed, only the clicked view.
        PersonalInfoFragment.onColleagueClick(v);
    }

}
