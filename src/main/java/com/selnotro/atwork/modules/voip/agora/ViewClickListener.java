/*
 * Click listener for a small video item: it reports each click to
 * MobileDispatcher.monitorListener, then forwards to the fragment's onSmallViewClick both the
 * MeetingVideoModeItemView bound at creation and the view Android reports as clicked.
 */
package com.selnotro.atwork.modules.voip.agora;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;

import java.util.ArrayList;
import java.util.List;

final class ViewClickListener implements View.OnClickListener {

    private final AgoraCallFragment controller;

    /**
     * The item this listener was created for; onClick passes it first, ahead of the view Android
     * supplies.
     */
    private final MeetingVideoModeItemView view;

    private ViewClickListener(AgoraCallFragment controller, MeetingVideoModeItemView view) {
        this.controller = controller;
        this.view = view;
    }

    public static View.OnClickListener create(AgoraCallFragment controller, MeetingVideoModeItemView view) {
        return new ViewClickListener(controller, view);
    }

    @Override
    public void onClick(View clickedView) {
        // A fresh list on every click holds onClick's arguments in order, here only the clicked
        // view.
        List<Object> args = new ArrayList<>();
        args.add(clickedView);
        // The dispatcher is told of the click before the fragment handles it.
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/voip/fragment/agora/AgoraCallFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        controller.onSmallViewClick(view, clickedView);
    }
}
