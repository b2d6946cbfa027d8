package com.selnotro.atwork.modules.bing.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state and calls a static handler, so a single shared instance serves every view it is
 * set on.
 */
final class NewBingVoiceRecordClickListener implements View.OnClickListener {

    private static final NewBingVoiceRecordClickListener instance = new NewBingVoiceRecordClickListener();

    private NewBingVoiceRecordClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Report the event to the Ixnodor monitoring agent before handling it
        List<Object> list = new ArrayList<>();
        list.add(v);
        // The view is the handler's only argument; the three strings give its class, method name
        // and signature.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/fragment/NewBingFragment$$Lambda$3",
                "onClick", "onClick(Landroid/view/View;)V");
        NewBingFragment.handleClick(v);
    }
}
