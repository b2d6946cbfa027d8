/*
 * Checked-change handler for the agreement checkbox: it reports the button and its new state to
 * MobileDispatcher.monitorListener, then hands both to onAgreeChanged, which stores the state and
 * recolours the next button.
 */
package com.selnotro.atwork.modules.login.account;

import android.widget.CompoundButton;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final SignAgreementFragment agreementFragment;

    private AgreementCheckListener(SignAgreementFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(SignAgreementFragment agreementFragment) {
        return new AgreementCheckListener(agreementFragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        List<Object> list = new ArrayList<>();
        list.add(buttonView);
        // The boolean is boxed so it can sit in the Object list after the button, in the same
        // order as the parameters in the descriptor string.
        list.add(Boolean.valueOf(isChecked));
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginSignAgreementFragment$$Lambda$1", "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
        agreementFragment.onAgreeChanged(buttonView, isChecked);
    }
}
