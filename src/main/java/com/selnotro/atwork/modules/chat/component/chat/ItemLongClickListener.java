package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles long presses on a LeftBasicUserChatItemView. It passes the view with fixed identifier
 * strings to MobileDispatcher. onAvatarLongClicked's result decides whether the press is consumed.
 */
final class ItemLongClickListener implements View.OnLongClickListener {

  private final LeftBasicUserChatItemView itemView;

  private ItemLongClickListener(LeftBasicUserChatItemView itemView) {
    this.itemView = itemView;
  }

  public static View.OnLongClickListener create(LeftBasicUserChatItemView view) {
    return new ItemLongClickListener(view);
  }

  @Override
  public boolean onLongClick(View view) {
    List<Object> args = new ArrayList<>();
    args.add(view);
    MobileDispatcher.monitorListener(args,
        "com/selnotro/atwork/modules/chat/component/chat/LeftBasicUserChatItemView$$Lambda$1", "onLongClick",
        "onLongClick(Landroid/view/View;)Z");
    return itemView.onAvatarLongClicked(view);
  }
}
