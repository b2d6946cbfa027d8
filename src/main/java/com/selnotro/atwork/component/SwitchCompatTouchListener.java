/*
 * Holds the one touch listener that WorkplusSwitchCompat views share. It keeps no state, so a
 * single instance can serve every view. Each touch is reported to MobileDispatcher.monitorListener
 * before the touch is handed on.
 */
package com.selnotro.atwork.component;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SwitchCompatTouchListener implements View.OnTouchListener {
    /**
     * Created eagerly and never replaced; sharing it works because onTouch reads only its
     * arguments.
     */
    private static final SwitchCompatTouchListener INSTANCE = new SwitchCompatTouchListener();

    private SwitchCompatTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        List<Object> args = new ArrayList<>();
        args.add(view);
        args.add(event);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/component/WorkplusSwitchCompat$$Lambda$1", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // Whether the touch is consumed depends entirely on what WorkplusSwitchCompat.consumesTouch
        // returns.
        return WorkplusSwitchCompat.consumesTouch(view, event);
    }
}
