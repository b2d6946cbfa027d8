/*
 * Stateless touch listener shared by every caller. It reports the view and event to
 * MobileDispatcher.monitorListener. It then returns whatever the static
 * UserSelectActivity.handleTouch returns.
 */
package com.selnotro.atwork.modules.group.activity;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class UserSelectTouchListener implements View.OnTouchListener {
    /**
     * A single shared instance is enough because the listener holds no activity or view state, and
     * handleTouch is static.
     */
    private final static UserSelectTouchListener INSTANCE =
            new UserSelectTouchListener();

    private UserSelectTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        args.add(event);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/group/activity/UserSelectActivity$$Lambda$12", "onTouch",
                "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // Per View.OnTouchListener, returning true consumes the touch and returning false lets the
        // view handle it.
        return UserSelectActivity.handleTouch(v, event);
    }
}
