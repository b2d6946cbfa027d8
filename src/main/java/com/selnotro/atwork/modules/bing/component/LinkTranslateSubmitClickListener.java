/*
 * Click listener for the link dialog's submit view. It reports the tap to
 * MobileDispatcher.monitorListener, then calls LinkTranslateDialogFragment.onSubmitClicked, which
 * validates and sends the typed URL.
 */
package com.selnotro.atwork.modules.bing.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class LinkTranslateSubmitClickListener implements View.OnClickListener {

  private final LinkTranslateDialogFragment fragment;

  private LinkTranslateSubmitClickListener(final LinkTranslateDialogFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Each call returns a new listener bound to the given fragment.
   */
  public static View.OnClickListener create(final LinkTranslateDialogFragment fragment) {
    return new LinkTranslateSubmitClickListener(fragment);
  }

  @Override
  public void onClick(final View view) {
// monitorListener takes the listener's arguments as a List<Object>, so the single clicked view is
// wrapped in a one-element list.
List<Object> list = new ArrayList<>();

list.add(view);

MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/component/LinkTranslatePopWindow$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
    this.fragment.onSubmitClicked(view);
  }
}
