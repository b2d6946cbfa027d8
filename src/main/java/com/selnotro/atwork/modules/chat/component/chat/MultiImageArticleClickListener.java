/*
 * A click listener for one MultiImageArticleItemView: each click is reported through
 * MobileDispatcher, then passed to onCoverClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MultiImageArticleClickListener implements View.OnClickListener {
    /**
     * Bound once through create and never reassigned.
     */
    private final MultiImageArticleItemView itemView;

    private MultiImageArticleClickListener(final MultiImageArticleItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(final MultiImageArticleItemView itemView) {
        return new MultiImageArticleClickListener(itemView);
    }

    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Reporting comes first, so the handler runs only after monitorListener returns.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/component/chat/MultiImageArticleItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        itemView.onCoverClick(v);
    }
}
