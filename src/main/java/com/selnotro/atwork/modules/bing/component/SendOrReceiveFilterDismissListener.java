/*
 * Relays a PopupWindow dismissal to SendOrReceiveFilterPopup.notifyDismiss. Unlike the filter
 * click listeners, it makes no MobileDispatcher call.
 */
package com.selnotro.atwork.modules.bing.component;

import android.widget.PopupWindow;

final class SendOrReceiveFilterDismissListener implements PopupWindow.OnDismissListener {

  private final SendOrReceiveFilterPopup popup;

  private SendOrReceiveFilterDismissListener(final SendOrReceiveFilterPopup popup) {
    this.popup = popup;
  }

  /**
   * Each call returns a new listener bound to the given popup.
   */
  public static PopupWindow.OnDismissListener create(final SendOrReceiveFilterPopup popup) {
    return new SendOrReceiveFilterDismissListener(popup);
  }

  @Override
  public void onDismiss() {

    this.popup.notifyDismiss();
  }
}
