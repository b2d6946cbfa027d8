/*
 * Click listener for a button in a web title bar's right area. It captures a
 * WebTitleBarRightButtonView, a target view and a list when created; on each click it reports the
 * event to MobileDispatcher, then calls onButtonClick with the captured target view, the captured
 * list and the view actually clicked.
 */
package com.selnotro.atwork.modules.app.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class WebTitleBarRightButtonClickListener implements View.OnClickListener {
    private final View targetView;
    private final WebTitleBarRightButtonView buttonView;
    /**
     * Raw List held by reference and read at click time, so changes made to it after create are
     * seen by later clicks.
     */
    private final List items;

    private WebTitleBarRightButtonClickListener(WebTitleBarRightButtonView webTitleBarRightButtonView, View view, List list) {
        this.buttonView = webTitleBarRightButtonView;
        this.targetView = view;
        this.items = list;
    }

    public static View.OnClickListener create(WebTitleBarRightButtonView webTitleBarRightButtonView, View view, List list) {
        return new WebTitleBarRightButtonClickListener(webTitleBarRightButtonView, view, list);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/app/component/WebTitleBarRightButtonView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        // Argument order differs from the constructor: target view, list, then the clicked view,
        // which need not be the target.
        this.buttonView.onButtonClick(this.targetView, this.items, view);
    }
}
