/*
 * Forwards a click on the "@all members" row to the fragment's onAllMembersConfirm after reporting
 * it to MobileDispatcher. The constructor is private, so instances come only from create.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the "@all members" row of the mention picker.
 */
final class AtAllClickListener implements View.OnClickListener {
  private final DiscussionMemberSelectFragment fragment;

  private AtAllClickListener(DiscussionMemberSelectFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // The monitor takes the call's arguments as a list, and the clicked view is the only one here.
    List<Object> list = new ArrayList<>();
    list.add(v);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionMemberSelectFragment$$Lambda$7", "onClick",
        "onClick(Landroid/view/View;)V");
    // This runs after the report, so the click is recorded even if the handler throws.
    fragment.onAllMembersConfirm(v);
  }

  public static View.OnClickListener create(DiscussionMemberSelectFragment fragment) {
    return new AtAllClickListener(fragment);
  }
}
