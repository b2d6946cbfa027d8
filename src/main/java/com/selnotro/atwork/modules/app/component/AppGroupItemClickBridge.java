/*
 * Adapts an AppGroupItemView to the grid's invalid-position touch callback, so touches the
 * WhiteClickGridView reports as not on a valid position are handed to that view.
 */
package com.selnotro.atwork.modules.app.component;

import com.selnotro.atwork.component.WhiteClickGridView;

final class AppGroupItemClickBridge implements WhiteClickGridView.OnInvalidPositionTouchListener {
    private final AppGroupItemView appGroupItemView;

    private AppGroupItemClickBridge(AppGroupItemView appGroupItemView) {
        this.appGroupItemView = appGroupItemView;
    }

    /**
     * Each call builds a new bridge bound to the given view, exposed only as the listener
     * interface.
     */
    public static WhiteClickGridView.OnInvalidPositionTouchListener create(AppGroupItemView appGroupItemView) {
        return new AppGroupItemClickBridge(appGroupItemView);
    }

    @Override // com.selnotro.atwork.component.WhiteClickGridView.OnInvalidPositionTouchListener
    public boolean onInvalidPositionTouch(int i) {
        // The boolean from handleInvalidPositionTouch is returned unchanged as this listener's
        // result.
        return this.appGroupItemView.handleInvalidPositionTouch(i);
    }
}
