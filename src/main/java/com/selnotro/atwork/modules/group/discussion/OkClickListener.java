/*
 * Forwards a click on the OK button to the fragment's onOkClick after reporting it to
 * MobileDispatcher. The private constructor leaves create as the only way to build one.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the OK button that confirms the chosen members.
 */
final class OkClickListener implements View.OnClickListener {
  private final DiscussionMemberSelectFragment fragment;

  private OkClickListener(DiscussionMemberSelectFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    List<Object> list = new ArrayList<>();
    // The clicked view is the only argument the monitor gets.
    list.add(v);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionMemberSelectFragment$$Lambda$8", "onClick",
        "onClick(Landroid/view/View;)V");
    // This is called after the report, so the click is recorded even when onOkClick throws.
    fragment.onOkClick(v);
  }

  public static View.OnClickListener create(DiscussionMemberSelectFragment fragment) {
    return new OkClickListener(fragment);
  }
}
