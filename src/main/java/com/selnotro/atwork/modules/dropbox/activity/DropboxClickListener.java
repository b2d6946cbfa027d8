/*
 * Reports each click to MobileDispatcher.monitorListener, then passes the clicked view to
 * DropboxActivity.onMyFileClick.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DropboxClickListener implements View.OnClickListener {
  private final DropboxActivity activity;

  private DropboxClickListener(DropboxActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(DropboxActivity activity) {
    return new DropboxClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    // A one-element list holding the view is built for each click; the report comes before the
    // handler, so an exception there keeps the click from reaching the activity.
    List<Object> list = new ArrayList<>();
    list.add(view);
    MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/dropbox/activity/DropboxActivity$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");

    activity.onMyFileClick(view);
  }
}
