/*
 * Click handler for one language row: it reports the click to MobileDispatcher, then hands the
 * row's holder to the adapter, which selects that language.
 */
package com.selnotro.atwork.modules.setting.adapter;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LanguageItemClickListener implements View.OnClickListener {
    private final LanguageSettingAdapter adapter;
    private final LanguageSettingAdapter.LanguageViewHolder holder;

    private LanguageItemClickListener(LanguageSettingAdapter adapter, LanguageSettingAdapter.LanguageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Each row gets its own instance, created once in onCreateViewHolder.
     */
    public static View.OnClickListener create(LanguageSettingAdapter adapter, LanguageSettingAdapter.LanguageViewHolder holder) {
        return new LanguageItemClickListener(adapter, holder);
    }

    @Override public void onClick(View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/setting/adapter/LanguageSettingAdapter$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        // Passing the holder rather than a position lets the adapter read the row's current
        // position at click time, after any rebinding.
        adapter.onItemClick(holder, view);
    }
}
