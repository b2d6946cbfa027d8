/*
 * Forwards move clicks: reports the view through MobileDispatcher.monitorListener, then invokes
 * OrgDropboxActivity.onMoveClick.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activity and forwards each click to its handler in DropboxBaseActivity.
 */
final class OrgDropboxMoveClickListener implements View.OnClickListener {
  private final OrgDropboxActivity activity;

  private OrgDropboxMoveClickListener(OrgDropboxActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(OrgDropboxActivity activity) {
    return new OrgDropboxMoveClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    // Each click gets its own mutable list, so nothing is shared between clicks; the view is its
    // only element.
    List<Object> list = new ArrayList<>();
    list.add(view);
    MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/dropbox/activity/OrgDropboxActivity$$Lambda$8", "onClick", "onClick(Landroid/view/View;)V");

    // The view passed on is the same one reported above, unchanged.
    activity.onMoveClick(view);
  }
}
