/*
 * Handles send clicks on the save screen: each is reported to MobileDispatcher.monitorListener
 * with the view, then forwarded to SaveToDropboxActivity.onSendClick.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activity and forwards each click to onSendClick.
 */
final class SaveToDropboxClickListener implements View.OnClickListener {
  private final SaveToDropboxActivity activity;

  private SaveToDropboxClickListener(SaveToDropboxActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SaveToDropboxActivity activity) {
    return new SaveToDropboxClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    // This call must return before onSendClick runs, so any exception from it skips the send.
    MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/dropbox/activity/SaveToDropboxActivity$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");

    activity.onSendClick(view);
  }
}
