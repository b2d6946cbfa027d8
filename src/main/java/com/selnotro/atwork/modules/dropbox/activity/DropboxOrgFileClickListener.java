package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for DropboxActivity. Each create call returns a new instance that holds this
 * activity and forwards every click to onOrgFileClick.
 */
final class DropboxOrgFileClickListener implements View.OnClickListener {
  private final DropboxActivity activity;

  private DropboxOrgFileClickListener(DropboxActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(DropboxActivity activity) {
    return new DropboxOrgFileClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    // The view goes into a one-element list because monitorListener takes the handler's arguments
    // in that form. The path string is only its label.
    List<Object> arrayList = new ArrayList<>();
    arrayList.add(view);
    // Report the click to the Ixnodor monitoring agent before handling it
    MobileDispatcher.monitorListener(arrayList, "com/selnotro/atwork/modules/dropbox/activity/DropboxActivity$$Lambda$2", "onClick", "onClick(Landroid/view/View;)V");
    this.activity.onOrgFileClick(view);
  }
}
