/*
 * Click listener for the link dialog's root frame. It reports the tap to
 * MobileDispatcher.monitorListener, then calls LinkTranslateDialogFragment.onCancelClicked, which
 * dismisses the dialog.
 */
package com.selnotro.atwork.modules.bing.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LinkTranslateCancelClickListener implements View.OnClickListener {

  private final LinkTranslateDialogFragment fragment;

  private LinkTranslateCancelClickListener(final LinkTranslateDialogFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Each call returns a new listener bound to the given fragment.
   */
  public static View.OnClickListener create(final LinkTranslateDialogFragment fragment) {
    return new LinkTranslateCancelClickListener(fragment);
  }

  @Override
  public void onClick(final View view) {
// monitorListener takes the listener's arguments as a List<Object>, so the single clicked view is
// wrapped in a one-element list.
List<Object> list = new ArrayList<>();

list.add(view);

// The tap is reported before the dialog is dismissed, so it is recorded even if dismissal throws.
MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/component/LinkTranslatePopWindow$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    this.fragment.onCancelClicked(view);
  }
}
