/*
 * Passes a popup menu selection back to the title bar view. The item list and popup it was created
 * with travel along with the chosen title and position, so one title bar method can handle
 * selections from any popup it builds.
 */
package com.selnotro.atwork.modules.app.component;

import com.selnotro.atwork.component.popview.PopUpView;

import java.util.List;

final class PopUpItemSelectListener implements PopUpView.PopItemClickListener {

    private final List items;
    private final PopUpView popUpView;
    private final WebTitleBarRightButtonView titleBar;

    private PopUpItemSelectListener(WebTitleBarRightButtonView titleBar, List items, PopUpView popUpView) {
        this.titleBar = titleBar;
        this.items = items;
        this.popUpView = popUpView;
    }

    /**
     * The constructor is private and callers get only the listener interface type.
     */
    public static PopUpView.PopItemClickListener create(WebTitleBarRightButtonView titleBar, List items, PopUpView popUpView) {
        return new PopUpItemSelectListener(titleBar, items, popUpView);
    }

    @Override
    public void onItemSelected(String title, int position) {
        titleBar.onItemSelected(items, popUpView, title, position);
    }
}
