/*
 * Forwards touch events to MainActivity.onViewTouch after reporting the view and event to
 * MobileDispatcher, and returns the activity's answer.
 */
package com.selnotro.atwork.modules.main.activity;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class TouchListener implements View.OnTouchListener {
    private final MainActivity activity;

    private TouchListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(MainActivity activity) {
        return new TouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        list.add(motionEvent);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/main/activity/MainActivity$$Lambda$6", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // The result comes back unchanged; under Android's touch contract, true means this
        // listener consumed the event.
        return activity.onViewTouch(view, motionEvent);
    }
}
