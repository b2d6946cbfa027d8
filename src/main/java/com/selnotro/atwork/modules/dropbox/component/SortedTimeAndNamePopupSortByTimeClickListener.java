/*
 * Sends a tap on the sort by time choice to SortedTimeAndNamePopup.onSortByTimeClick, reporting it
 * to the monitoring hook first; each create call returns a new instance holding that popup.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for the sort by time choice in SortedTimeAndNamePopup.
 */
final class SortedTimeAndNamePopupSortByTimeClickListener implements View.OnClickListener {
  /**
   * Set once in the constructor and used for every tap.
   */
  private final SortedTimeAndNamePopup popup;

  private SortedTimeAndNamePopupSortByTimeClickListener(SortedTimeAndNamePopup popup) {
    this.popup = popup;
  }

  public static View.OnClickListener create(SortedTimeAndNamePopup popup) {
    return new SortedTimeAndNamePopupSortByTimeClickListener(popup);
  }

  @Override
  public void onClick(View view) {
    // A one-element list of the tapped view, as monitorListener takes the handler's arguments.
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(view);
    // The tap is reported before onSortByTimeClick runs.
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/SortedTimeAndNamePopup$$Lambda$3", "onClick", "onClick(Landroid/view/View;)V");
    // Runs after the report, so the report is made even if this throws.
    popup.onSortByTimeClick(view);
  }
}
