/*
 * Forwards a row click to ListNativeItemView.handleClick. Before that, it reports the click to
 * MobileDispatcher.monitorListener with the view in an argument list and fixed name strings.
 */
package com.selnotro.atwork.tab.nativeTab.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NativeItemClickListener implements View.OnClickListener {

    private final ListNativeItemView itemView;

    private NativeItemClickListener(ListNativeItemView itemView) {
        this.itemView = itemView;
    }

    public static View.OnClickListener create(ListNativeItemView itemView) {
        return new NativeItemClickListener(itemView);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/tab/nativeTab/component/ListNativeItemView$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // The click is reported first, so it is recorded even if handleClick throws.
        itemView.handleClick(v);
    }
}
