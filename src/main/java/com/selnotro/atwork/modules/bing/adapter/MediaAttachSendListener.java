/*
 * Click listener bound to one BingNewMediaAttachAdapter and one MediaAttachViewHolder, attached to
 * the re-upload text. Each click reports the view to MobileDispatcher.monitorListener and then
 * calls onSendClick, which hands an attachment to the adapter's send listener.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MediaAttachSendListener implements View.OnClickListener {

    private final BingNewMediaAttachAdapter adapter;

    private final BingNewMediaAttachAdapter.MediaAttachViewHolder holder;

    private MediaAttachSendListener(BingNewMediaAttachAdapter adapter, BingNewMediaAttachAdapter.MediaAttachViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Returns a new instance per call. It keeps the holder, so the position is resolved only when
     * the click happens.
     */
    public static View.OnClickListener create(BingNewMediaAttachAdapter adapter, BingNewMediaAttachAdapter.MediaAttachViewHolder holder) {
        return new MediaAttachSendListener(adapter, holder);
    }

    @Override
    public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The report comes before the adapter call and passes the clicked view in a one-element
        // list, plus fixed descriptor strings.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/adapter/BingNewMediaAttachAdapter$$Lambda$4", "onClick", "onClick(Landroid/view/View;)V");
        adapter.onSendClick(holder, view);

    }
}
