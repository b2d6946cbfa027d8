/*
 * Click listener for editable account rows: each instance is bound to one MyAccountInfoItemView,
 * reports the tap to MobileDispatcher.monitorListener with the view in a list, then calls the
 * row's openModifyPage.
 */
package com.selnotro.atwork.modules.aboutme.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RowClickListener implements View.OnClickListener {
    /**
     * The row whose stored field and value the edit screen opens with.
     */
    private final MyAccountInfoItemView owner;

    private RowClickListener(MyAccountInfoItemView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(MyAccountInfoItemView owner) {
        return new RowClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/aboutme/component/MyAccountInfoItemView$$Lambda$3", "onClick",
                "onClick(Landroid/view/View;)V");
        owner.openModifyPage(v);
    }
}
