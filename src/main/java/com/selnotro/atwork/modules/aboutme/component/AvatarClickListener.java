/*
 * Handles taps on the avatar row: one shared instance reports each click to
 * MobileDispatcher.monitorListener, then forwards the view to MyAccountInfoItemView.onAvatarClick.
 */
package com.selnotro.atwork.modules.aboutme.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AvatarClickListener implements View.OnClickListener {
    /**
     * Holds no state, so every avatar row can share this one eagerly created instance.
     */
    private static final AvatarClickListener INSTANCE = new AvatarClickListener();

    private AvatarClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/aboutme/component/MyAccountInfoItemView$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        MyAccountInfoItemView.onAvatarClick(v);
    }
}
