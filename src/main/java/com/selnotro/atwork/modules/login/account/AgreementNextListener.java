/*
 * Click handler for the title bar's next button: it reports the view to
 * MobileDispatcher.monitorListener, then calls onNextClick, which submits the agreement only while
 * the checkbox is checked.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AgreementNextListener implements View.OnClickListener {

    private final SignAgreementFragment agreementFragment;

    private AgreementNextListener(SignAgreementFragment agreementFragment) {
        this.agreementFragment = agreementFragment;
    }

    /**
     * Sole factory, since the constructor is private; the listener holds the fragment reference
     * for as long as the button keeps the listener.
     */
    public static View.OnClickListener create(SignAgreementFragment agreementFragment) {
        return new AgreementNextListener(agreementFragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginSignAgreementFragment$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
        agreementFragment.onNextClick(view);
    }
}
