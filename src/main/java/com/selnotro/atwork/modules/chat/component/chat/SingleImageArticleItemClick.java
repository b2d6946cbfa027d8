/*
 * Click listener for a SingleImageArticleItemView: each click is reported to MobileDispatcher and
 * then forwarded to that view's onLayoutClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SingleImageArticleItemClick implements View.OnClickListener {
    private final SingleImageArticleItemView chatItemView;

    private SingleImageArticleItemClick(SingleImageArticleItemView singleImageArticleItemView) {
        this.chatItemView = singleImageArticleItemView;
    }

    /**
     * Each call builds a new listener tied to the given item view; the constructor is private.
     */
    public static View.OnClickListener create(SingleImageArticleItemView singleImageArticleItemView) {
        return new SingleImageArticleItemClick(singleImageArticleItemView);
    }

    @Override
    public void onClick(View view) {
        List args = new ArrayList();
        args.add(view);
        // The clicked view is the only list element, sent with labels for the handler class path,
        // method name and JVM descriptor.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/chat/component/chat/SingleImageArticleItemView$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        // Forwarding follows the report, so the monitor call has run even if onLayoutClick throws.
        this.chatItemView.onLayoutClick(view);
    }
}
