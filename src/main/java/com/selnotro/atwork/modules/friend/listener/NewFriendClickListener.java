/*
 * Click listener for the "new friend" title button. Each click first passes the view and fixed
 * identifying strings to MobileDispatcher.monitorListener. It then calls the fragment's
 * onNewFriendClicked, which opens the new-friend page in WebViewActivity.
 */
package com.selnotro.atwork.modules.friend.listener;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class NewFriendClickListener implements View.OnClickListener {

    private final MyFriendsFragment fragment;

    private NewFriendClickListener(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MyFriendsFragment fragment) {
        return new NewFriendClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/friend/fragment/MyFriendsFragment$$Lambda$2", "onClick",
                "onClick(Landroid/view/View;)V");
        // onNewFriendClicked is package-private, which this listener can reach because it shares
        // the fragment's package.
        fragment.onNewFriendClicked(v);
    }
}
