/*
 * Listens for clicks on the title bar back button. Each click first reports the view to
 * MobileDispatcher.monitorListener under a fixed class label, method name and signature, then goes
 * to OrgApplyingFragment.onBackClick, which finishes the screen.
 */
package com.selnotro.atwork.modules.organization.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BackClickListener implements View.OnClickListener {

    private final OrgApplyingFragment fragment;

    private BackClickListener(OrgApplyingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so create is the only way to build one.
     */
    public static View.OnClickListener create(OrgApplyingFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        List<Object> args = new ArrayList<>();
        args.add(view);
        MobileDispatcher.monitorListener(
                args,
                "com/selnotro/atwork/modules/organization/fragment/OrgApplyingFragment$$Lambda$1",
                "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onBackClick(view);
    }
}
