/*
 * Click listener that reports each click to MobileDispatcher.monitorListener, passing the view in
 * a list with fixed class, method and descriptor strings. It then forwards the view to
 * SignAgreementFragment.onCheckBoxClick. Instances come only from create and keep the fragment for
 * their lifetime.
 */
package com.selnotro.atwork.modules.login.account;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LoginSignAgreementClickListener implements View.OnClickListener {
    private final SignAgreementFragment signAgreementFragment;

    private LoginSignAgreementClickListener(final SignAgreementFragment signAgreementFragment) {
        this.signAgreementFragment = signAgreementFragment;
    }

    public static View.OnClickListener create(SignAgreementFragment signAgreementFragment) {
        return new LoginSignAgreementClickListener(signAgreementFragment);
    }

    @Override
    public void onClick(View view) {
        // Reporting happens before the fragment handles the click.
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/login/fragment/LoginSignAgreementFragment$$Lambda$5", "onClick",
                "onClick(Landroid/view/View;)V");
        signAgreementFragment.onCheckBoxClick(view);
    }
}
