/*
 * Click handler for the agreement row layout: it reports the view to
 * MobileDispatcher.monitorListener, then calls onCheckBoxLayoutClick, which flips the checkbox and
 * so, through the checkbox's own listener, updates the agreed flag.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AgreementCheckBoxListener implements View.OnClickListener {

    private final SignAgreementFragment agreementFragment;

    private AgreementCheckBoxListener(SignAgreementFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    public static View.OnClickListener create(SignAgreementFragment agreementFragment) {
        return new AgreementCheckBoxListener(agreementFragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The view list, a fixed class-path string, the method name and a JVM method descriptor go
        // to the dispatcher before the fragment acts.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginSignAgreementFragment$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
        agreementFragment.onCheckBoxLayoutClick(view);
    }
}
