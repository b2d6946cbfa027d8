package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener for SaveToDropboxActivity. Each create call returns a new instance that holds
 * this activity and forwards every click to onDoneClick.
 */
final class SaveToDropboxDoneClickListener implements View.OnClickListener {
  private final SaveToDropboxActivity activity;

  private SaveToDropboxDoneClickListener(SaveToDropboxActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(SaveToDropboxActivity activity) {
    return new SaveToDropboxDoneClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    // The view goes into a one-element list because monitorListener takes the handler's arguments
    // in that form. The path string is only the label sent with it.
    List<Object> arrayList = new ArrayList<>();
    arrayList.add(view);
    // Report the click to the Ixnodor monitoring agent before handling it
    MobileDispatcher.monitorListener(arrayList, "com/selnotro/atwork/modules/dropbox/activity/SaveToDropboxActivity$$Lambda$7", "onClick", "onClick(Landroid/view/View;)V");
    this.activity.onDoneClick(view);
  }
}
