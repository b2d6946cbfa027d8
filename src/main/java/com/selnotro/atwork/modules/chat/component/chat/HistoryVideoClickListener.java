/*
 * Click handler for the history dialog's video area: it passes the view with fixed identifier
 * strings to MobileDispatcher, then calls onVideoClicked.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class HistoryVideoClickListener implements View.OnClickListener {

  private final MicroVideoHistoryDialog dialog;

  private HistoryVideoClickListener(MicroVideoHistoryDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(MicroVideoHistoryDialog dialog) {
    return new HistoryVideoClickListener(dialog);
  }

  @Override
  public void onClick(View view) {
    List<Object> args = new ArrayList<>();
    args.add(view);
    MobileDispatcher.monitorListener(args,
        "com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoHistoryDialog$$Lambda$6", "onClick",
        "onClick(Landroid/view/View;)V");
    // Clears the selected position, leaves selection mode if it is active while resetting the edit
    // label, then redraws the grid.
    dialog.onVideoClicked(view);
  }
}
