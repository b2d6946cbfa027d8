/*
 * Item-click listener that delegates to the SortedTypeItem it was created with. On each tap it
 * reports the parent, view, position and id to MobileDispatcher.monitorListener, then passes the
 * same four values to item.onItemClick.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SortedTypeItemClickListener implements AdapterView.OnItemClickListener {
  private final SortedTypeItem item;

  private SortedTypeItemClickListener(SortedTypeItem item) {
    this.item = item;
  }

  public static AdapterView.OnItemClickListener create(SortedTypeItem item) {
    return new SortedTypeItemClickListener(item);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(parent);
    _mobile_helper_visitor.add(view);
    // position and id are boxed to Integer and Long when they are added to the Object list.
    _mobile_helper_visitor.add(position);
    _mobile_helper_visitor.add(id);
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/SortedTypeItem$$Lambda$1", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
    item.onItemClick(parent, view, position, id);
  }
}
