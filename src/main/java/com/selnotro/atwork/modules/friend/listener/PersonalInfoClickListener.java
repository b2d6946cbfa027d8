/*
 * Item click listener used when the friend list is in NO_SELECT mode. Each click first reports the
 * parent, view, boxed position and boxed id to MobileDispatcher.monitorListener, together with
 * fixed identifying strings. It then passes the same arguments to onPersonalItemClick, which opens
 * the tapped user's profile and ignores header rows.
 */
package com.selnotro.atwork.modules.friend.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class PersonalInfoClickListener implements AdapterView.OnItemClickListener{

    private final MyFriendsFragment fragment;

    private PersonalInfoClickListener(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(MyFriendsFragment fragment) {
        return new PersonalInfoClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(view);
        args.add(Integer.valueOf(position));
        args.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/friend/fragment/MyFriendsFragment$$Lambda$3", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // Arguments go through unchanged, so the fragment resolves the row from the parent and
        // position itself.
        fragment.onPersonalItemClick(parent, view, position, id);
    }
}
