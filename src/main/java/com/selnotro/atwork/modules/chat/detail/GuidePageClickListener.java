/*
 * Dismisses GuidePageDialogFragment when its root area is tapped, after first handing the clicked
 * view to MobileDispatcher.monitorListener. setupGuideArrow installs it through the create
 * factory.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class GuidePageClickListener implements View.OnClickListener {

  private final GuidePageDialogFragment fragment;

  private GuidePageClickListener(GuidePageDialogFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(GuidePageDialogFragment fragment) {
    return new GuidePageClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    // report the click to the monitoring agent
    List<Object> args = new ArrayList<>();
    args.add(v);
    MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/chat/fragment/GuidePageDialogFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    // Called after the report, so the click is recorded before the dialog closes.
    this.fragment.handleDismissClick(v);

  }
}
