/*
 * Relays touch events to ChatDetailInputView.onVoiceTouch after reporting each one to
 * MobileDispatcher.monitorListener, and hands the delegate's boolean back to Android. Instances
 * come only from create and are bound to one input view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputTouchListener implements View.OnTouchListener {
    private final ChatDetailInputView inputView;

    private DetailInputTouchListener(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnTouchListener create(ChatDetailInputView inputView) {
        return new DetailInputTouchListener(inputView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Both handler arguments, the view and then the MotionEvent, go into the list in parameter
        // order. This order matches the two-argument descriptor passed alongside.
        List list = new ArrayList();
        list.add(view);
        list.add(event);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$10", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // The result is returned unchanged; true tells Android that onVoiceTouch consumed the
        // event.
        return this.inputView.onVoiceTouch(view, event);

    }
}
