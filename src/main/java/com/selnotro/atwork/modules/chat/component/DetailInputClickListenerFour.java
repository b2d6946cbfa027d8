package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DetailInputClickListenerFour implements View.OnClickListener {
    private final ChatDetailInputView inputView;

    private DetailInputClickListenerFour(ChatDetailInputView inputView) {
        this.inputView = inputView;
    }

    public static View.OnClickListener create(ChatDetailInputView inputView) {
        return new DetailInputClickListenerFour(inputView);
    }

    @Override
    public void onClick(View view) {
        List list = new ArrayList();
        list.add(view);
        // Reports the click to the monitoring agent before onVoiceClicked runs. The list carries
        // the view argument, and the strings name the listener and its signature.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/ChatDetailInputView$$Lambda$6", "onClick", "onClick(Landroid/view/View;)V");
        this.inputView.onVoiceClicked(view);

    }
}
