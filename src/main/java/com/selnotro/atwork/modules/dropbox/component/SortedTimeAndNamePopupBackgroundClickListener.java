/*
 * Forwards a tap on the background of SortedTimeAndNamePopup to its onBackgroundClick, after
 * reporting the tap to the monitoring hook; each create call returns a new instance holding that
 * popup.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Background click handler for SortedTimeAndNamePopup; the tap goes to onBackgroundClick.
 */
final class SortedTimeAndNamePopupBackgroundClickListener implements View.OnClickListener {
  /**
   * Set once in the constructor and used for every tap.
   */
  private final SortedTimeAndNamePopup popup;

  private SortedTimeAndNamePopupBackgroundClickListener(SortedTimeAndNamePopup popup) {
    this.popup = popup;
  }

  public static View.OnClickListener create(SortedTimeAndNamePopup popup) {
    return new SortedTimeAndNamePopupBackgroundClickListener(popup);
  }

  @Override
  public void onClick(View view) {
    // The tapped view goes into a one-element list, the form monitorListener takes the handler's
    // arguments in.
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(view);
    // The tap is reported before the popup reacts to it.
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/SortedTimeAndNamePopup$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
    // Runs after the report, so a throw here still leaves the tap recorded.
    popup.onBackgroundClick(view);
  }
}
