/*
 * Popup dismiss listener that forwards each dismissal to onPopupDismiss on the fragment passed to
 * create.
 */
package com.selnotro.atwork.modules.aboutatwork.callbacks;

import android.widget.PopupWindow;

final class AboutAtWorkDismissListener implements PopupWindow.OnDismissListener {

  private final AboutAtWorkFragment fragment;

  private AboutAtWorkDismissListener(AboutAtWorkFragment fragment) {
    this.fragment = fragment;
  }

  public static PopupWindow.OnDismissListener create(AboutAtWorkFragment fragment) {
    return new AboutAtWorkDismissListener(fragment);
  }

  @Override
  public void onDismiss() {
    fragment.onPopupDismiss();
  }
}
