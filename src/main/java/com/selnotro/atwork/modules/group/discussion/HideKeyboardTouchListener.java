/*
 * Forwards touches on the member list to DiscussionMemberSelectFragment.hideKeyboard. Before that
 * it passes the view, the event and a fixed name and signature string to
 * MobileDispatcher.monitorListener. The fragment's result is returned unchanged, so the fragment
 * decides whether the touch is consumed. Instances come only from create.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class HideKeyboardTouchListener implements View.OnTouchListener {

  private final DiscussionMemberSelectFragment fragment;

  private HideKeyboardTouchListener(DiscussionMemberSelectFragment fragment) {

    this.fragment = fragment;
  }

  public static View.OnTouchListener create(DiscussionMemberSelectFragment fragment) {
    return new HideKeyboardTouchListener(fragment);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    List<Object> list = new ArrayList<>();
    list.add(view);
    list.add(event);
    MobileDispatcher.monitorListener(list,
        "com/selnotro/atwork/modules/group/fragment/DiscussionMemberSelectFragment$$Lambda$2", "onTouch",
        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
    return fragment.hideKeyboard(view, event);
  }
}
