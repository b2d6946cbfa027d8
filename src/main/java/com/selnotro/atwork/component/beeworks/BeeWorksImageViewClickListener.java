/*
 * Routes a click on a BeeWorksImageView to that view's openLink, after passing the clicked view
 * and fixed class, method and signature strings to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.component.beeworks;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BeeWorksImageViewClickListener implements View.OnClickListener {

    private final BeeWorksImageView beeWorksImageView;

    private BeeWorksImageViewClickListener(final BeeWorksImageView beeWorksImageView) {
        this.beeWorksImageView = beeWorksImageView;
    }

    public static View.OnClickListener create(final BeeWorksImageView beeWorksImageView) {
        return new BeeWorksImageViewClickListener(beeWorksImageView);
    }

    @Override
    public void onClick(View v) {
        // Report the click to the monitoring agent
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/component/beeworks/BeeWorksImageView$$Lambda$1",
                "onClick", "onClick(Landroid/view/View;)V");
        // openLink works from the label stored by setImage and does not use the view argument.
        beeWorksImageView.openLink(v);
    }
}
