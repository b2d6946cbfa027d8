/*
 * Item-click listener for the friend list. It first boxes the four click arguments into a list and
 * hands them to MobileDispatcher.monitorListener together with a fixed class name, method name and
 * signature string. It then forwards the same arguments unchanged to the fragment's
 * onSelectItemClick.
 */
package com.selnotro.atwork.modules.friend.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class FriendItemClickListener implements AdapterView.OnItemClickListener {
    private final MyFriendsFragment fragment;

    private FriendItemClickListener(MyFriendsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static AdapterView.OnItemClickListener create(MyFriendsFragment fragment) {
        return new FriendItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order follows the onItemClick parameters: parent, view, position boxed as Integer,
        // id boxed as Long.
        List<Object> list = new ArrayList<>();
        list.add(parent);
        list.add(view);
        list.add(Integer.valueOf(position));
        list.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/friend/fragment/MyFriendsFragment$$Lambda$5", "onItemClick",
                "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        fragment.onSelectItemClick(parent, view, position, id);
    }
}
