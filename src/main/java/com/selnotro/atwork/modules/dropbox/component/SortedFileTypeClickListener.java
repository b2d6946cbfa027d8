/*
 * Click listener that, after reporting the clicked view to MobileDispatcher.monitorListener, calls
 * onBackgroundClick on the SortedFileTypePopup it was created with.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SortedFileTypeClickListener implements View.OnClickListener {
  /**
   * The popup is held for the listener's lifetime and is the only target of the click.
   */
  private final SortedFileTypePopup popup;

  private SortedFileTypeClickListener(SortedFileTypePopup popup) {
    this.popup = popup;
  }

  public static View.OnClickListener create(SortedFileTypePopup popup) {
    return new SortedFileTypeClickListener(popup);
  }

  @Override
  public void onClick(View view) {
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(view);
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/SortedFileTypePopup$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    popup.onBackgroundClick(view);
  }
}
