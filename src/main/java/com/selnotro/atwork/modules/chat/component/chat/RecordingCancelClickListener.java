/*
 * Click handler for the recording dialog's cancel button: it passes the view with fixed identifier
 * strings to MobileDispatcher, then calls onCancelClicked, which closes the dialog with
 * dismissAllowingStateLoss.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RecordingCancelClickListener implements View.OnClickListener {

  private final MicroVideoRecordingDialog dialog;

  private RecordingCancelClickListener(MicroVideoRecordingDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnClickListener create(MicroVideoRecordingDialog dialog) {
    return new RecordingCancelClickListener(dialog);
  }

  @Override
  public void onClick(View view) {
    // A new list per click carries the view as the only argument.
    List<Object> args = new ArrayList<>();
    args.add(view);
    MobileDispatcher.monitorListener(args,
        "com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoRecordingDialog$$Lambda$3", "onClick",
        "onClick(Landroid/view/View;)V");
    dialog.onCancelClicked(view);
  }
}
