/*
 * Passes touches on the bottom pop dialog's root view to WorkplusBottomPopDialog.onOutsideTouch
 * after reporting the view and event to MobileDispatcher.monitorListener. The boolean that
 * onOutsideTouch returns becomes this listener's answer.
 */
package com.selnotro.atwork.component;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BottomPopTouchListener implements View.OnTouchListener {
    private final WorkplusBottomPopDialog fragment;

    private BottomPopTouchListener(WorkplusBottomPopDialog fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(WorkplusBottomPopDialog fragment) {
        return new BottomPopTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        args.add(event);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/WorkplusBottomPopDialog$$Lambda$2", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // onOutsideTouch dismisses on ACTION_DOWN and always returns false, so the touch is never
        // reported as consumed and the view's own touch handling still runs.
        return BottomPopTouchListener .this.fragment.onOutsideTouch(v, event);
    }
}
