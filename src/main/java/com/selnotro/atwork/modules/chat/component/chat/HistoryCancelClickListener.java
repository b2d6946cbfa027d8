/*
 * Click handler for the history dialog's cancel area: each click passes the view, in a new list,
 * with fixed identifier strings to MobileDispatcher.monitorListener, then calls the dialog's
 * onCancelClicked, which dismisses it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class HistoryCancelClickListener implements View.OnClickListener {

  private final MicroVideoHistoryDialog dialog;

  private HistoryCancelClickListener(MicroVideoHistoryDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(MicroVideoHistoryDialog dialog) {
    return new HistoryCancelClickListener(dialog);
  }

  @Override
  public void onClick(View view) {
    List<Object> args = new ArrayList<>();
    args.add(view);
    MobileDispatcher.monitorListener(args,
        "com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoHistoryDialog$$Lambda$3", "onClick",
        "onClick(Landroid/view/View;)V");
    // This path uses plain dismiss, not the state-loss variant that the root click uses.
    dialog.onCancelClicked(view);
  }
}
