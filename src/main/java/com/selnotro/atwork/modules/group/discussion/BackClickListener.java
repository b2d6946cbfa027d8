/*
 * Sends clicks on the discussion list's back button to DiscussionListFragment.onBackClick, which
 * closes the screen. Before that it passes the clicked view, with a fixed class name, method name
 * and signature string, to MobileDispatcher.monitorListener. Instances come only from the static
 * create factory, because the constructor is private.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BackClickListener implements View.OnClickListener {

  private final DiscussionListFragment fragment;

  private BackClickListener(DiscussionListFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(DiscussionListFragment fragment) {
    return new BackClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionListFragment$$Lambda$1", "onClick",
        "onClick(Landroid/view/View;)V");
    fragment.onBackClick(view);
  }
}
