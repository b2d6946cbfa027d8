/*
 * Click listener for the "receive" filter option. It reports the tap to
 * MobileDispatcher.monitorListener, then forwards the view to
 * SendOrReceiveFilterPopup.onReceiveClicked.
 */
package com.selnotro.atwork.modules.bing.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class FilterReceiveClickListener implements View.OnClickListener {

  private final SendOrReceiveFilterPopup popup;

  private FilterReceiveClickListener(final SendOrReceiveFilterPopup popup) {
    this.popup = popup;
  }

  /**
   * Each call returns a new listener bound to the given popup.
   */
  public static View.OnClickListener create(final SendOrReceiveFilterPopup popup) {
    return new FilterReceiveClickListener(popup);
  }

  @Override
  public void onClick(final View view) {
// monitorListener takes the listener's arguments as a List<Object>, so the single clicked view is
// wrapped in a one-element list.
List<Object> list = new ArrayList<>();

list.add(view);

// The tap is reported before it is forwarded, so it is recorded even if onReceiveClicked throws.
MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/component/SendOrReceiveFilterPopup$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
    this.popup.onReceiveClicked(view);
  }
}
