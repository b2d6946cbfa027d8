package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class AboutAtWorkClickListener implements View.OnClickListener {

  /**
   * A single shared instance serves every view, since the listener keeps no per-click state.
   */
  private static final AboutAtWorkClickListener INSTANCE = new AboutAtWorkClickListener();

  private AboutAtWorkClickListener() {

  }

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(View v) {
    // Reports the click to the Ixnodor monitoring agent
    List<Object> list = new ArrayList<>();
    list.add(v);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/aboutatwork/fragment/AboutAtWorkFragment$$Lambda$3", "onClick",
        "onClick(Landroid/view/View;)V");
    AboutAtWorkFragment.onCopyrightClick(v);
  }
}
