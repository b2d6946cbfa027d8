/*
 * Click listener for the back button on the language screen. It reports the tapped view to
 * MobileDispatcher.monitorListener, then calls LanguageSettingFragment.onBackClicked, which leaves
 * the screen only when no save is in progress.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LanguageBackClickListener implements View.OnClickListener{
    private final LanguageSettingFragment fragment;

    private LanguageBackClickListener(LanguageSettingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This is the only way to get an instance, because the constructor is private. The listener
     * keeps a strong reference to the fragment for as long as the view holds it.
     */
    public static View.OnClickListener create(LanguageSettingFragment fragment) {
      return new LanguageBackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
      List<Object> params = new ArrayList<>();
        params.add(v);
        MobileDispatcher.monitorListener(params,"com/selnotro/atwork/modules/setting/fragment/LanguageSettingFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
      fragment.onBackClicked(v);
    }
}
