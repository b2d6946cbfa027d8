/*
 * Click handler for the icon rows of PopUpView. It keeps the pop-up, the clicked row and its
 * position, passes the clicked view to MobileDispatcher.monitorListener with fixed class and
 * method descriptors, then forwards to PopUpView.onIconItemClicked.
 */
package com.selnotro.atwork.component.popview;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PopUpIconItemClickListener implements View.OnClickListener {
    private final PopUpView popUpView;
    private final PopViewItemView itemView;
    private final int position;

    private PopUpIconItemClickListener(PopUpView v, PopViewItemView viewItemView, int position) {
        popUpView = v;
        itemView = viewItemView;
        this.position = position;
    }

    /**
     * Instances come only from this factory, since the constructor is private.
     */
    public static View.OnClickListener create(PopUpView v, PopViewItemView viewItemView, int position) {
        return new PopUpIconItemClickListener(v, viewItemView, position);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/component/popview/PopUpView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        popUpView.onIconItemClicked(itemView, position, view);
    }
}
