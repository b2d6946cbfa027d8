/*
 * Lets the history dialog call back into the recording dialog on dismissal, which reloads the
 * newest video name and its thumbnail.
 */
package com.selnotro.atwork.modules.chat.component.chat;

final class RecordingRefreshListener implements MicroVideoRecordingDialog.RefreshListener {

  private final MicroVideoRecordingDialog dialog;

  private RecordingRefreshListener(MicroVideoRecordingDialog dialog) {
    this.dialog = dialog;
  }

  public static MicroVideoRecordingDialog.RefreshListener create(MicroVideoRecordingDialog dialog) {
    return new RecordingRefreshListener(dialog);
  }

  @Override
  public void onRefresh() {
    dialog.refreshThumbnail();
  }
}
