/*
 * Reports each click on a view to MobileDispatcher and then passes the same view to the burn
 * detail fragment's onAudioClick. The constructor is private, so create is the only way to get an
 * instance, and callers see it only as a plain View.OnClickListener.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BurnDetailClickListener implements View.OnClickListener {
    /**
     * Set once at creation and held for as long as the listener is registered.
     */
    private final BurnDetailFragment fragment;

    private BurnDetailClickListener(BurnDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BurnDetailFragment fragment) {
        return new BurnDetailClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The list carries the single click argument. Its order matches the descriptor string
        // passed alongside it.
        List<Object> _array = new ArrayList<>();
        _array.add(view);
        MobileDispatcher.monitorListener(_array, "com/selnotro/atwork/modules/chat/fragment/BurnMessageDetailFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
        // Runs after the report, so the dispatcher sees the click even if onAudioClick throws.
        fragment.onAudioClick(view);
    }
}
