/*
 * Shows either the members who read a discussion message or those who have not. onCreate reads the
 * message id and the status from the arguments, and onCreateView sets the title and an empty
 * adapter. onActivityCreated asks for the message's receipts with a callback made from this
 * fragment and an empty ordered map. fillMembers puts each reader into such a map and starts a
 * background task. That task turns the map into user ids, loads the users and passes them to
 * showMembers on the main thread.
 */
package com.selnotro.atwork.modules.group.discussion;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists who has read, or who has not yet read, a message sent in a discussion. The read receipts
 * of the message give the readers and its discussion; the discussion's members minus the readers
 * (and minus the sender, the current user) are the ones who have not read it.
 */
public class MemberMapFiller extends BaseFragment {

    public enum ReadStatus {
        READ, UNREAD
    }

    private String messageId;

    /**
     * This default is kept when the arguments carry no status, so a missing "read_or_unread" shows
     * the unread list.
     */
    private ReadStatus readStatus = ReadStatus.UNREAD;

    private ListView listView;

    private TextView emptyView;

    private ContactListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            messageId = args.getString("message_id");
            ReadStatus status = (ReadStatus) args.getSerializable("read_or_unread");
            if (status != null) {
                readStatus = status;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discussion_read_unread, container, false);
        TextView titleView = view.findViewById(R.id.title_bar_common_title);
        titleView.setText(ReadStatus.READ.equals(readStatus) ? R.string.discussion_read_members : R.string.discussion_unread_members);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        listView = view.findViewById(R.id.discussion_read_unread_list);
        emptyView = view.findViewById(R.id.discussion_read_unread_empty);
        // The adapter starts empty, and showMembers fills it once the users are loaded.
        adapter = new ContactListAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LinkedHashMap keeps the readers in the order the receipts are put in, so the ids of the
        // READ case follow that order.
        HashMap<String, ReceiptInfo> readers = new LinkedHashMap<>();
        ChatSearchManager.getInstance().loadReceipts(messageId, GroupMembersCallback.create(this, readers));
    }

    /**
     * Fills the map (reader id -> receipt) from the loaded receipts and shows the readers or the
     * members who have not read the message.
     */
    void fillMembers(final HashMap members, List receipts) {
        if (receipts != null) {
            for (Object o : receipts) {
                ReceiptInfo receipt = (ReceiptInfo) o;
                // The map is keyed by receiveFrom, so several receipts from one reader leave one
                // entry, the last one put.
                members.put(receipt.receiveFrom, receipt);
            }
        }
        // The discussion id comes from the first receipt. With no receipts it is null, and both
        // modes end with no ids, an empty list and the empty view shown.
        final String discussionId = members.isEmpty() ? null : ((ReceiptInfo) members.values().iterator().next()).sessionIdentifier;
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                List<String> ids = new ArrayList<>();
                // This runs off the main thread, so the discussion and the users are read here and
                // not in onPostExecute.
                if (ReadStatus.READ.equals(readStatus)) {
                    ids.addAll(members.keySet());
                } else if (discussionId != null) {
                    Discussion discussion = DiscussionManager.getInstance().getDiscussion(AtworkApplication.appContext, discussionId);
                    if (discussion != null) {
                        for (DiscussionMember member : discussion.members) {
                            // For example, with members A, B and C, where C is the current user
                            // and A is in the map, only B is added.
                            if (!members.containsKey(member.mUserId) && !User.isLoginUser(AtworkApplication.appContext, member.mUserId)) {
                                ids.add(member.mUserId);
                            }
                        }
                    }
                }
                // An empty id list skips the user lookup and yields an empty list.
                return CollectionUtils.isEmpty(ids) ? new ArrayList<User>() : UserManager.getInstance().getUsersByIds(ids);
            }

            @Override
            protected void onPostExecute(List<User> users) {
                showMembers(users);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    void showMembers(List<User> users) {
        // The task can finish after the fragment is no longer added, and then the result is
        // dropped.
        if (!isAdded()) {
            return;
        }
        adapter.setUsers(users);
        emptyView.setVisibility(CollectionUtils.isEmpty(users) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean onBackPressed() {
        // The screen closes itself with finish and returns false.
        finish();
        return false;
    }
}
