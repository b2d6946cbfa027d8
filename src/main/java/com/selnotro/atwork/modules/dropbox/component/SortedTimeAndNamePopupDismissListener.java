/*
 * Dismiss listener that forwards each PopupWindow dismissal to notifyDismiss on the
 * SortedTimeAndNamePopup it holds. Unlike the click listeners here, it reports nothing to
 * MobileDispatcher.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.widget.PopupWindow;

final class SortedTimeAndNamePopupDismissListener implements PopupWindow.OnDismissListener {
  private final SortedTimeAndNamePopup popup;

  private SortedTimeAndNamePopupDismissListener(SortedTimeAndNamePopup popup) {
    this.popup = popup;
  }

  public static PopupWindow.OnDismissListener create(SortedTimeAndNamePopup popup) {
    return new SortedTimeAndNamePopupDismissListener(popup);
  }

  @Override
  public void onDismiss() {
    popup.notifyDismiss();
  }
}
