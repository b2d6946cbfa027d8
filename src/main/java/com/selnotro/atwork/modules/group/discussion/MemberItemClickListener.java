/*
 * Forwards each tap in the member list to the fragment's onMemberItemClick, after reporting it
 * with all four arguments to MobileDispatcher. The constructor is private, so create is the only
 * way to build one.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps in the member list: the fragment selects or unselects the tapped member, or in
 * the single-pick modes returns it at once.
 */
final class MemberItemClickListener implements AdapterView.OnItemClickListener {
  private final DiscussionMemberSelectFragment fragment;

  private MemberItemClickListener(DiscussionMemberSelectFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    List<Object> list = new ArrayList<>();
    list.add(parent);
    list.add(view);
    // The primitive position and id are boxed so they fit the Object list the monitor takes, in
    // the order of the method's parameters.
    list.add(Integer.valueOf(position));
    list.add(Long.valueOf(id));
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionMemberSelectFragment$$Lambda$6", "onItemClick",
        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
    // The fragment gets the same four arguments unchanged, after the report.
    fragment.onMemberItemClick(parent, view, position, id);
  }

  public static AdapterView.OnItemClickListener create(DiscussionMemberSelectFragment fragment) {
    return new MemberItemClickListener(fragment);
  }
}
