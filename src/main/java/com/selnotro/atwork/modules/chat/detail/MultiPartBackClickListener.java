package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MultiPartBackClickListener implements View.OnClickListener {
  private final MultiPartDetailFragment owner;

  private MultiPartBackClickListener(MultiPartDetailFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(MultiPartDetailFragment owner) {
    return new MultiPartBackClickListener(owner);
  }

  @Override
  public void onClick(View view) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    // The click is reported to MobileDispatcher before the fragment sees it, so it is recorded
    // even if onBackClick throws.
    MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/fragment/MultiPartDetailFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");

    owner.onBackClick(view);
  }
}
