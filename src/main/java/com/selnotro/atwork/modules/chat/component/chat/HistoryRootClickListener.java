/*
 * Click handler for the history dialog's root view: it passes the view with fixed identifier
 * strings to MobileDispatcher, then calls onRootClicked.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class HistoryRootClickListener implements View.OnClickListener {

  private final MicroVideoHistoryDialog dialog;

  private HistoryRootClickListener(MicroVideoHistoryDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(MicroVideoHistoryDialog dialog) {
    return new HistoryRootClickListener(dialog);
  }

  @Override
  public void onClick(View view) {
    List<Object> args = new ArrayList<>();
    args.add(view);
    MobileDispatcher.monitorListener(args,
        "com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoHistoryDialog$$Lambda$2", "onClick",
        "onClick(Landroid/view/View;)V");
    // Closes the dialog with dismissAllowingStateLoss, so it does not throw after the activity has
    // saved its state.
    dialog.onRootClicked(view);
  }
}
