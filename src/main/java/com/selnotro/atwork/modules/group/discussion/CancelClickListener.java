/*
 * Sends clicks on the member picker's back view to DiscussionMemberSelectFragment.onCancelClick.
 * Before that it passes the clicked view, with a fixed class name, method name and signature
 * string, to MobileDispatcher.monitorListener. onCancelClick empties the shared selection and
 * closes the screen. The constructor is private, so instances come only from create.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class CancelClickListener implements View.OnClickListener {
  private final DiscussionMemberSelectFragment fragment;

  private CancelClickListener(DiscussionMemberSelectFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionMemberSelectFragment$$Lambda$5", "onClick",
        "onClick(Landroid/view/View;)V");
    fragment.onCancelClick(view);
  }

  public static View.OnClickListener create(DiscussionMemberSelectFragment fragment) {
    return new CancelClickListener(fragment);

  }
}
