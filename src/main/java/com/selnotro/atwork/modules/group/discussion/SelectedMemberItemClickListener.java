/*
 * Handles taps in the head strip of picked members. The adapter view, row view, position and id
 * are passed, with a fixed name and signature string, to MobileDispatcher.monitorListener. The
 * same arguments then go to DiscussionMemberSelectFragment.onHeadItemClick, which removes that
 * pick. Instances come only from create.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SelectedMemberItemClickListener implements AdapterView.OnItemClickListener {
  private final DiscussionMemberSelectFragment fragment;

  private SelectedMemberItemClickListener(DiscussionMemberSelectFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    List<Object> list = new ArrayList<>();
    list.add(parent);
    list.add(view);
    list.add(Integer.valueOf(position));
    list.add(Long.valueOf(id));
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionMemberSelectFragment$$Lambda$3", "onItemClick",
        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
    // The position indexes the fragment's selectedItems, because the head strip is filled from
    // that list.
    fragment.onHeadItemClick(parent, view, position, id);
  }

  public static AdapterView.OnItemClickListener create(DiscussionMemberSelectFragment fragment) {
    return new SelectedMemberItemClickListener(fragment);
  }
}
