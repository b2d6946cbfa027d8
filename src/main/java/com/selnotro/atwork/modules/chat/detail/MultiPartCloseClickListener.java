package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class MultiPartCloseClickListener implements View.OnClickListener {
  private final MultiPartDetailFragment owner;

  private MultiPartCloseClickListener(MultiPartDetailFragment owner) {
    this.owner = owner;
  }

  public static View.OnClickListener create(MultiPartDetailFragment owner) {
    return new MultiPartCloseClickListener(owner);
  }

  @Override
  public void onClick(View view) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    // Same order as the first listener: report the click to MobileDispatcher, then forward only to
    // onCloseClick with the same view.
    MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/chat/fragment/MultiPartDetailFragment$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");

    owner.onCloseClick(view);
  }
}
