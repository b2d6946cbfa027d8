/*
 * Handles taps on discussion rows in NO_SELECT mode. The adapter view, row view, position and id
 * are put into a list and passed, with a fixed name and signature string, to
 * MobileDispatcher.monitorListener. The same arguments then go to
 * DiscussionListFragment.onDiscussionClick, which opens the chat.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class OpenDiscussionItemClickListener implements AdapterView.OnItemClickListener {

  private final DiscussionListFragment fragment;

  private OpenDiscussionItemClickListener(DiscussionListFragment fragment) {
    this.fragment = fragment;
  }

  public static AdapterView.OnItemClickListener create(DiscussionListFragment fragment) {
    return new OpenDiscussionItemClickListener(fragment);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    List<Object> list = new ArrayList<>();
    list.add(parent);
    list.add(view);
    // The primitives are boxed because the argument list holds objects.
    list.add(Integer.valueOf(position));
    list.add(Long.valueOf(id));
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionListFragment$$Lambda$2", "onItemClick",
        "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
    fragment.onDiscussionClick(parent, view, position, id);
  }
}
