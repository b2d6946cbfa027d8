/*
 * Click handler for the agreement screen's back arrow: each click first reports the clicked view
 * to MobileDispatcher.monitorListener, then calls SignAgreementFragment.onBackClick, which opens
 * the logout confirmation dialog.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AgreementBackListener implements View.OnClickListener {

    private final SignAgreementFragment agreementFragment;

    private AgreementBackListener(SignAgreementFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    /**
     * Only way to get an instance, because the constructor is private;
     * SignAgreementFragment.bindListeners calls it once per view setup.
     */
    public static View.OnClickListener create(SignAgreementFragment agreementFragment) {
        return new AgreementBackListener(agreementFragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginSignAgreementFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        agreementFragment.onBackClick(view);
    }
}
