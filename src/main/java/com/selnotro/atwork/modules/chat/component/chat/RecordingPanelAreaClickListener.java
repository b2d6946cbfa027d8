/*
 * Handles clicks on the recording dialog's panel area. It gives the clicked view to
 * MobileDispatcher.monitorListener, then calls the static
 * MicroVideoRecordingDialog.onPanelAreaClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RecordingPanelAreaClickListener implements View.OnClickListener {
    /**
     * With no fields and a static target, a single shared instance is enough, and create returns
     * it every time.
     */
    private static final RecordingPanelAreaClickListener instance = new RecordingPanelAreaClickListener();

    private RecordingPanelAreaClickListener() {
    }

    public static View.OnClickListener create() {
        return instance;
    }

    @Override
    public void onClick(View view) {
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        // This runs ahead of the forward, so the monitor records the click even if
        // onPanelAreaClick throws.
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoRecordingDialog$$Lambda$7","onClick","onClick(Landroid/view/View;)V");
        MicroVideoRecordingDialog.onPanelAreaClick(view);
    }
}
