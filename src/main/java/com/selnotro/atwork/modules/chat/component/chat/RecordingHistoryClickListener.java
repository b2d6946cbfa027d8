/*
 * Forwards a click to onHistoryClicked on the MicroVideoRecordingDialog given to create. Before
 * that, it passes the view, wrapped in a one-element list, to MobileDispatcher.monitorListener
 * along with fixed class, method and descriptor strings.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RecordingHistoryClickListener implements View.OnClickListener {
    private final MicroVideoRecordingDialog dialog;

    private RecordingHistoryClickListener(MicroVideoRecordingDialog microVideoRecordingDialog) {
        this.dialog = microVideoRecordingDialog;
    }

    /**
     * Each call makes a new listener, because each one holds its own dialog.
     */
    public static View.OnClickListener create(MicroVideoRecordingDialog microVideoRecordingDialog) {
        return new RecordingHistoryClickListener(microVideoRecordingDialog);
    }

    @Override
    public void onClick(View view) {
        List<Object> mobile_java_widths_params = new ArrayList<>();
        mobile_java_widths_params.add(view);
        // This is called before onHistoryClicked, so the monitor sees the click even if that
        // handler throws.
        MobileDispatcher.monitorListener(mobile_java_widths_params,"com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoRecordingDialog$$Lambda$4","onClick","onClick(Landroid/view/View;)V");
        this.dialog.onHistoryClicked(view);
    }
}
