/*
 * Stateless listener for the bottom bar of SaveToDropboxActivity. Each click is first reported to
 * the monitoring dispatcher as a one-element list holding the clicked view. It is then passed to
 * the static SaveToDropboxActivity.onBottomBarClick, which needs no activity instance.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class SaveToDropboxBottomBarClickListener implements View.OnClickListener {
  /**
   * The listener has no fields, so one shared instance serves every caller, and create always
   * returns it.
   */
  private static final SaveToDropboxBottomBarClickListener INSTANCE = new SaveToDropboxBottomBarClickListener();

  private SaveToDropboxBottomBarClickListener() {
  }

  public static View.OnClickListener create() {
    return INSTANCE;
  }

  @Override
  public void onClick(View view) {
    List<Object> arrayList = new ArrayList<>();
    arrayList.add(view);
    // Report the click to the Ixnodor monitoring agent before handling it
    MobileDispatcher.monitorListener(arrayList, "com/selnotro/atwork/modules/dropbox/activity/SaveToDropboxActivity$$Lambda$5", "onClick", "onClick(Landroid/view/View;)V");
    SaveToDropboxActivity.onBottomBarClick(view);
  }
}
