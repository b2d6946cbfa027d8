/*
 * Item-click listener for the list in SortedFileTypePopup. On each tap it reports the parent,
 * view, position and id to MobileDispatcher.monitorListener. It then calls popup.onItemClick with
 * the same four values, preceded by the items list captured at creation.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SortedFileTypeItemClickListener implements AdapterView.OnItemClickListener {
  private final SortedFileTypePopup popup;
  /**
   * A raw List captured at creation and handed to the popup on every click without change.
   */
  private final List items;

  private SortedFileTypeItemClickListener(SortedFileTypePopup popup, List items) {
    this.popup = popup;
    this.items = items;
  }

  public static AdapterView.OnItemClickListener create(SortedFileTypePopup popup, List items) {
    return new SortedFileTypeItemClickListener(popup, items);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    List<Object> _mobile_helper_visitor = new ArrayList<>();
    _mobile_helper_visitor.add(parent);
    _mobile_helper_visitor.add(view);
    // position and id are boxed to Integer and Long when they are added to the Object list.
    _mobile_helper_visitor.add(position);
    _mobile_helper_visitor.add(id);
    MobileDispatcher.monitorListener(_mobile_helper_visitor, "com/selnotro/atwork/modules/dropbox/component/SortedFileTypePopup$$Lambda$2", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
    popup.onItemClick(items, parent, view, position, id);
  }
}
