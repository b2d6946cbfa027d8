/*
 * Click handler for the history dialog's edit label: it passes the view with fixed identifier
 * strings to MobileDispatcher, then calls onEditClicked.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class HistoryEditClickListener implements View.OnClickListener {

  private final MicroVideoHistoryDialog dialog;

  private HistoryEditClickListener(MicroVideoHistoryDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(MicroVideoHistoryDialog dialog) {
    return new HistoryEditClickListener(dialog);
  }

  @Override
  public void onClick(View view) {
    List<Object> args = new ArrayList<>();
    args.add(view);
    MobileDispatcher.monitorListener(args,
        "com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoHistoryDialog$$Lambda$4", "onClick",
        "onClick(Landroid/view/View;)V");
    // The first press enters selection mode and relabels the control "done"; a press while already
    // in selection mode dismisses the dialog.
    dialog.onEditClicked(view);
  }
}
