/*
 * Forwards each motion event that InterceptListView reports through its intercept callback to the
 * fragment's recordTouch, with no logic of its own.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.MotionEvent;

import com.selnotro.atwork.modules.chat.component.InterceptListView;

final class InterceptTouchListener implements InterceptListView.TouchInterceptListener {
    private final ChatDetailFragment presenter;

    private InterceptTouchListener(ChatDetailFragment presenter) {
        this.presenter = presenter;
    }

    public static InterceptListView.TouchInterceptListener create(ChatDetailFragment presenter) {
        return new InterceptTouchListener(presenter);
    }

    @Override // com.selnotro.atwork.modules.chat.component.InterceptListView.TouchInterceptListener
    public void onIntercept(MotionEvent event) {
        // The event is passed on unchanged; onIntercept returns nothing, so this listener has no
        // way to consume or veto the touch.
        this.presenter.recordTouch(event);
    }
}
