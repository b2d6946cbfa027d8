/*
 * Links a popup item selection to the activity. Each instance captures a DropboxBaseActivity and
 * the SortedFileTypePopup it listens to, and onItemSelected forwards the chosen title and
 * position, together with that popup, to activity.onFileTypeSelected.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import com.selnotro.atwork.component.popview.PopUpView;
import com.selnotro.atwork.modules.dropbox.component.SortedFileTypePopup;

final class DropboxBaseFileTypeSelectListener implements PopUpView.PopItemClickListener {
  private final DropboxBaseActivity activity;
  private final SortedFileTypePopup popup;

  private DropboxBaseFileTypeSelectListener(DropboxBaseActivity activity, SortedFileTypePopup popup) {
    this.activity = activity;
    this.popup = popup;
  }

  public static PopUpView.PopItemClickListener create(DropboxBaseActivity activity, SortedFileTypePopup popup) {
    return new DropboxBaseFileTypeSelectListener(activity, popup);
  }

  @Override
  public void onItemSelected(String title, int position) {
    // Passing the captured popup lets the handler tell which popup fired.
    this.activity.onFileTypeSelected(this.popup, title, position);
  }
}
