/*
 * Routes taps on the back button of GroupScanAddFragment to its handleBackClick, after first
 * handing the clicked view to MobileDispatcher.monitorListener. The fragment attaches it in
 * setListeners through the create factory.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class GroupScanAddBackClickListener implements View.OnClickListener {

  private final GroupScanAddFragment fragment;

  private GroupScanAddBackClickListener(GroupScanAddFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(GroupScanAddFragment fragment) {
    return new GroupScanAddBackClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    // report the click to the monitoring agent
    List<Object> args = new ArrayList<>();
    args.add(v);
    MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/chat/fragment/DiscussionScanAddFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    // Runs after the report, so the click is recorded even if closing the screen fails.
    this.fragment.handleBackClick(v);

  }
}
