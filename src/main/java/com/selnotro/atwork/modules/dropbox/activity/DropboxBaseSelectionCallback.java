package com.selnotro.atwork.modules.dropbox.activity;

import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;

/**
 * Positive-button listener. It passes the dialog captured at creation together with the callbacks
 * to activity.onMobileUploadConfirmed, so the handler knows which dialog fired.
 */
final class DropboxBaseSelectionCallback implements DialogCallbacks.PositiveListener {
  private final DropboxBaseActivity activity;
  private final CommonAlertDialog dialog;

  private DropboxBaseSelectionCallback(DropboxBaseActivity activity, CommonAlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static DialogCallbacks.PositiveListener create(DropboxBaseActivity activity, CommonAlertDialog dialog) {
    return new DropboxBaseSelectionCallback(activity, dialog);
  }

  @Override
  public void onAction(DialogCallbacks callbacks) {
    this.activity.onMobileUploadConfirmed(this.dialog, callbacks);
  }
}
