package com.selnotro.atwork.modules.dropbox.activity;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Negative-button listener. It passes the dialog captured at creation together with the callbacks
 * to activity.onMobileUploadCancelled, so the handler knows which dialog fired.
 */
final class DropboxBaseCompletionCallback implements DialogCallbacks.NegativeListener {
  private final DropboxBaseActivity activity;
  private final CommonAlertDialog dialog;

  private DropboxBaseCompletionCallback(DropboxBaseActivity activity, CommonAlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static DialogCallbacks.NegativeListener create(DropboxBaseActivity activity, CommonAlertDialog dialog) {
    return new DropboxBaseCompletionCallback(activity, dialog);
  }

  @Override
  public void onAction(DialogCallbacks callbacks) {
    this.activity.onMobileUploadCancelled(this.dialog, callbacks);
  }
}
