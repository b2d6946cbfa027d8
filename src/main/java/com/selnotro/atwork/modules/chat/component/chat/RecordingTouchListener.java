/*
 * Touch handler for the record button: each event is passed with its view to MobileDispatcher
 * under fixed identifier strings, then handled by onRecordTouch, which starts, stops or cancels
 * recording.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class RecordingTouchListener implements View.OnTouchListener {

  private final MicroVideoRecordingDialog dialog;

  private RecordingTouchListener(MicroVideoRecordingDialog dialog) {
    this.dialog = dialog;
  }

  public static View.OnTouchListener create(MicroVideoRecordingDialog dialog) {
    return new RecordingTouchListener(dialog);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    List<Object> args = new ArrayList<>();
    args.add(view);
    args.add(event);
    MobileDispatcher.monitorListener(args,
        "com/selnotro/atwork/modules/chat/component/chat/PopupMicroVideoRecordingDialog$$Lambda$2", "onTouch",
        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
    // onRecordTouch returns true for every action, so the whole press, move and release sequence
    // reaches this listener.
    return dialog.onRecordTouch(view, event);
  }
}
