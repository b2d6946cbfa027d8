/*
 * Stateless click listener that reports the tap to MobileDispatcher.monitorListener. It then
 * passes the view to the static BingNoticeFloatWindow.onCancelClick.
 */
package com.selnotro.atwork.modules.bing.component;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NoticeFloatWindowClickListener implements View.OnClickListener {

  private NoticeFloatWindowClickListener() {}

  /**
   * The listener holds no fields, so a single eagerly created instance serves every caller, and
   * getInstance always returns that same object.
   */
  private static final NoticeFloatWindowClickListener INSTANCE = new NoticeFloatWindowClickListener();

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(final View view) {
// monitorListener takes the listener's arguments as a List<Object>, so the single clicked view is
// wrapped in a one-element list.
List<Object> list = new ArrayList<>();

list.add(view);

// The click is reported before forwarding, so it is logged even if onCancelClick throws.
MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/bing/component/BingNoticeFloatWindow$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
    BingNoticeFloatWindow.onCancelClick(view);
  }
}
