/*
 * Hosts a RecordDialog view inside a frameless DialogFragment and mirrors a RecordStatus onto it.
 * onCreateView must run before setRecordStatus has any effect, because status changes are dropped
 * while recordDialog is null. dismiss stops volume updates, then, when the last status was
 * TOO_SHORT, defers the real dismissal by 1000 ms through DismissRunnable, which calls
 * dismissSuper; otherwise it dismisses at once.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.RecordDialog;

/**
 * recordDialog是用于显示音频录制状态的dialog，相应的将recordDialog与DialogFragment结合
 */
//Override dimiss method, before dimiss it will check recordStatus
public class RecordDialogFragment extends DialogFragment {
  public RecordDialog recordDialog;
  private RecordStatus recordStatus;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    recordDialog = new RecordDialog(getActivity());
    recordDialog.setBackgroundResource(R.drawable.bg_record);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    int style = STYLE_NO_FRAME, theme = android.R.style.Theme_Light;
    setStyle(style, theme);
    return this.recordDialog;
  }

  public void setRecordStatus(RecordStatus recordStatus) {
    // Before the view exists the call is ignored and recordStatus is not stored, so a later
    // dismiss will not see that status.
    if (recordDialog != null) {
      this.recordStatus = recordStatus;
      if (RecordStatus.CANCEL.equals(recordStatus)) {
        recordDialog.showCancel();
      } else if (RecordStatus.RECORDING.equals(recordStatus)) {
        recordDialog.showRecording();
      } else if (RecordStatus.TOO_SHORT.equals(recordStatus)) {
        recordDialog.showTooShort();
      }
    }
  }

  /**
   * Requires onCreateView to have run, since recordDialog is dereferenced without a null check.
   */
  public boolean isRecordViewActive() {
    return recordDialog.getViewStatus();
  }


  public enum RecordStatus {
    RECORDING, CANCEL, TOO_SHORT;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      // Skips show when the fragment is already added, so repeated calls do not add it twice; an
      // IllegalStateException from the transaction is printed and swallowed.
      if (!isAdded()) {
        super.show(manager, tag);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }


  @Override
  public void dismiss() {
    if (this.recordDialog == null)
      Log.e("Audio", "recordDialog null");
    else if (isAdded()) {
      try {
        this.recordDialog.stopVolumeUpdate();
        // With TOO_SHORT, the dialog stays on screen for 1000 ms with its too-short view before
        // DismissRunnable calls dismissSuper; if the view has no handler, it dismisses now.
        if (RecordStatus.TOO_SHORT.equals(this.recordStatus)
            && this.recordDialog != null && this.recordDialog.getHandler() != null) {
          this.recordDialog.getHandler().postDelayed(DismissRunnable.create(this), 1000);
        } else
          super.dismiss();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Bypasses the overridden dismiss, so the delayed path does not re-check the status and schedule
   * itself again.
   */
  void dismissSuper() {
    super.dismiss();
  }
}
