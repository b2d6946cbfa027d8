/*
 * Relays a click to FileStatusView.onPreviewOnlineClick after reporting it to
 * MobileDispatcher.monitorListener. The constructor is private, so instances come only from
 * create, and each one is bound to a single file status view.
 */
package com.selnotro.atwork.modules.chat.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class FileStatusPreviewOnlineClickListener implements View.OnClickListener {
    private final FileStatusView fileStatusView;

    private FileStatusPreviewOnlineClickListener(FileStatusView fileStatusView) {
        this.fileStatusView = fileStatusView;
    }

    public static View.OnClickListener create(FileStatusView fileStatusView) {
        return new FileStatusPreviewOnlineClickListener(fileStatusView);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is wrapped in a list for monitorListener. That report always runs
        // before onPreviewOnlineClick.
        List list = new ArrayList();
        list.add(view);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/FileStatusView$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
        this.fileStatusView.onPreviewOnlineClick(view);

    }
}
