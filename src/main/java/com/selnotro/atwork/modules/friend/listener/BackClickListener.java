/*
 * Click listener for the back button in the MyFriendsFragment title bar. Each click passes the
 * view and fixed identifying strings to MobileDispatcher.monitorListener. It then forwards to the
 * fragment's onBackClicked, which finishes the hosting activity.
 */
package com.selnotro.atwork.modules.friend.listener;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class BackClickListener implements View.OnClickListener{

    private final MyFriendsFragment fragment;

    private BackClickListener(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyFriendsFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        // The report is made before the fragment handles the click.
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/friend/fragment/MyFriendsFragment$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onBackClicked(v);
    }
}
