/*
 * Sends clicks on the select-all control to DiscussionMemberSelectFragment.onSelectAllClick, which
 * toggles between selecting all and clearing all within the mode's cap. Before that it passes the
 * view, with a fixed name and signature string, to MobileDispatcher.monitorListener. Instances
 * come only from create.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SelectAllClickListener implements View.OnClickListener {
  private final DiscussionMemberSelectFragment fragment;

  private SelectAllClickListener(DiscussionMemberSelectFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    List<Object> list = new ArrayList<>();
    list.add(v);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionMemberSelectFragment$$Lambda$4", "onClick",
        "onClick(Landroid/view/View;)V");
    fragment.onSelectAllClick(v);
  }

  public static View.OnClickListener create(DiscussionMemberSelectFragment fragment) {
    return new SelectAllClickListener(fragment);
  }
}
