package com.selnotro.atwork.modules.chat.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.organization.activity.OrgApplyingActivity;
import com.selnotro.atwork.modules.chat.adapter.ChatListAdapter;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import android.content.DialogInterface;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.chat.search.ConversationStateTask;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the main screen: every chat session, top ones first, then the newest,
 * with its unread count. A tap opens the chat; a long press offers pinning, marking read and
 * removing the session. The list follows MessageTextHelper.refreshSessionList broadcasts.
 */
public class ChatListFragment extends BaseFragment implements NetworkBroadcastReceiver.NetworkListener {

    public static final String TAG = ChatListFragment.class.getSimpleName();

    /**
     * Types of a session that can no longer be used (the SESSION_INVALID broadcast).
     */
    public static final int SESSION_INVALID_DISCUSSION_NOT_FOUND = 0;

    public static final int SESSION_INVALID_REMOVED = 1;

    private static final int REQUEST_CREATE_DISCUSSION = 1;

    private TextView titleView;
    private ImageView createView;
    private TextView networkTipView;
    private ListView listView;
    private TextView emptyView;

    private ChatListAdapter adapter;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final StateHandler stateHandler = new StateHandler(this);

    private long lastTitleClickTime = 0;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(ChatFragmentRunnable.create(ChatListFragment.this));
        }
    };

    /**
     * The message shown when a chat can no longer be used, by its SESSION_INVALID type.
     */
    public static int getMessageResId(int type) {
        switch (type) {
            case SESSION_INVALID_DISCUSSION_NOT_FOUND:
                return R.string.discussion_not_found;
            case SESSION_INVALID_REMOVED:
                return R.string.tip_removed_from_discussion;
            default:
                return R.string.session_invalid;
        }
    }

    /**
     * Tells the screens of the chat that it can no longer be used.
     */
    public static void sendSessionInvalid(Context context, String identifier, int type) {
        Intent intent = new Intent("SESSION_INVALID");
        intent.putExtra("SESSION_INVALID_ID", identifier);
        intent.putExtra("SESSION_INVALID_TYPE", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tv_chat_list_title);
        createView = (ImageView) view.findViewById(R.id.iv_chat_list_create);
        networkTipView = (TextView) view.findViewById(R.id.tv_chat_list_network_tip);
        listView = (ListView) view.findViewById(R.id.lv_chat_list);
        emptyView = (TextView) view.findViewById(R.id.tv_chat_list_empty);

        adapter = new ChatListAdapter(getActivity(), new ArrayList<ChatSession>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        createView.setOnClickListener(CreateClickListener.create(this));
        listView.setOnItemClickListener(ItemClickListener.create(this));
        listView.setOnItemLongClickListener(ItemLongClickListener.create(this));
        networkTipView.setOnClickListener(ViewClickListener.create(this));
        titleView.setOnClickListener(this::onTitleClick);

        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver,
                new IntentFilter(MessageTextHelper.ACTION_REFRESH_SESSION_LIST));
        doRefreshTask();
        ImSocketService.startService(AtworkApplication.appContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        doRefreshTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNetworkChanged(NetworkBroadcastReceiver.NetworkState state) {
        if (null != networkTipView) {
            networkTipView.setVisibility(NetworkBroadcastReceiver.NetworkState.NONE == state ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the sessions again (the store loads them from the database the first time).
     */
    void doRefreshTask() {
        if (!isAdded()) {
            return;
        }
        List<ChatSession> shown = new ArrayList<>();
        for (ChatSession session : ChatDataStore.getInstance().getSessions()) {
            if (!StringUtils.isEmpty(session.identifier)) {
                shown.add(session);
            }
        }
        handler.post(ListActionRunnable.create(this, shown));
    }

    void handleListTask(List list) {
        if (!isAdded()) {
            return;
        }
        adapter.setSessions((List<ChatSession>) list);
        handler.post(FragmentActionRunnable.create(this));
    }

    /**
     * The unread count shows in the title.
     */
    void doUpdateTask() {
        int unread = 0;
        for (ChatSession session : adapter.getSessions()) {
            unread += session.getUnreadCount();
        }
        IntegerCallback.create(this).onResult(unread);
    }

    void onIntegerResult(Integer unread) {
        if (!isAdded()) {
            return;
        }
        if (null == unread || 0 == unread) {
            titleView.setText(R.string.chat_list_title);
        } else {
            titleView.setText(getString(R.string.chat_list_title_unread, unread));
        }
    }

    /**
     * A double tap on the title moves to the next session with unread messages.
     */
    void onTitleClick(View view) {
        long now = System.currentTimeMillis();
        if (now - lastTitleClickTime < 400) {
            int first = listView.getFirstVisiblePosition();
            int index = -1;
            List<ChatSession> sessions = adapter.getSessions();
            for (int i = 1; i <= sessions.size(); i++) {
                int candidate = (first + i) % sessions.size();
                if (sessions.get(candidate).getUnreadCount() > 0) {
                    index = candidate;
                    break;
                }
            }
            IndexCallback.create(this).onResult(index);
        }
        lastTitleClickTime = now;
    }

    void onIndexResult(Integer index) {
        if (null != index && index >= 0 && index < adapter.getCount()) {
            listView.setSelection(index);
        }
    }

    void onListItemClick(AdapterView adapterView, View view, int position, long id) {
        ChatSession session = adapter.getItem(position);
        if (ChatSession.EntryType.To_URL.equals(session.entryType) && !StringUtils.isEmpty(session.entryValue)) {
            openUrlSession(session);
        } else if (ChatSession.EntryType.To_ORG_APPLYING.equals(session.entryType)) {
            startActivity(OrgApplyingActivity.getStartIntent(getActivity()));
        } else if (SessionType.LightApp == session.type) {
            VpnManager.handleAppClick(getActivity(), session.identifier, ToggleCallback.create(this, session));
        } else if (SessionType.Service == session.type && !StringUtils.isEmpty(session.orgId)) {
            OrganizationManager.getInstance().queryAllOrgCodes(getActivity(), OrgIdsLoadedCallback.create(this, session));
        } else {
            ChatDataStore.getInstance().openChatSession(getActivity(), session);
        }
    }

    /**
     * A session that is a web page: its organization's VPN first, then the page.
     */
    private void openUrlSession(ChatSession session) {
        ChatDataStore.getInstance().markRead(session);
        WebViewControlAction action = WebViewControlAction.newAction()
                .setUrl(session.entryValue)
                .setTitle(session.name)
                .setSessionId(session.identifier);
        VpnManager.connectVpn(session.orgId, WebViewActionCallback.create(this, session, action));
    }

    void onVpnComplete(ChatSession session, WebViewControlAction action) {
        if (!isAdded()) {
            return;
        }
        VpnManager.handleAppClick(getActivity(), session.entryValue, WebViewToggleCallback.create(this, session, action));
    }

    /**
     * The page opens whether or not it goes through the VPN.
     */
    void onVpnResult(ChatSession session, WebViewControlAction action, boolean vpnOn) {
        if (!isAdded()) {
            return;
        }
        startActivity(WebViewActivity.createIntent(getActivity(), action));
    }

    /**
     * The service account's organization must still be one of the user's.
     */
    void onOrgIdsLoaded(ChatSession session, List orgIds) {
        if (!isAdded()) {
            return;
        }
        if (null != orgIds && orgIds.contains(session.orgId)) {
            // the service account may sit behind its organization's VPN
            VpnManager.handleAppClick(getActivity(), session.identifier, BooleanCallback.create(this, session));
        } else {
            // the session goes once the user has read why
            CommonAlertDialog dialog = new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.service_app_not_in_org)
                    .hideLeftButton();
            dialog.setDismissListener(DialogDismissListener.create(this, dialog, session)).show();
        }
    }

    void onBooleanResult(ChatSession session, boolean vpnOn) {
        if (isAdded()) {
            ChatDataStore.getInstance().openChatSession(getActivity(), session);
        }
    }

    /**
     * A light app's session, after its VPN step.
     */
    void onToggleResult(ChatSession session, boolean vpnOn) {
        if (isAdded()) {
            ChatDataStore.getInstance().openChatSession(getActivity(), session);
        }
    }

    void onDialogDismiss(CommonAlertDialog dialog, ChatSession session, DialogInterface dialogInterface) {
        ChatDataStore.getInstance().removeSession(session.identifier, false);
    }

    boolean onListItemLongClick(AdapterView adapterView, View view, int position, long id) {
        ChatSession session = adapter.getItem(position);
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(session.isTop() ? R.string.session_untop : R.string.session_top));
        if (session.getUnreadCount() > 0) {
            items.add(getString(R.string.session_mark_read));
        }
        items.add(getString(R.string.session_remove));

        AttachPopDialog dialog = new AttachPopDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(AttachPopDialog.DATA_ITEMS_LIST, items);
        args.putString(AttachPopDialog.DATA_ITEMS_TITLE, session.name);
        dialog.setArguments(args);
        dialog.setCallback(StringCallback.create(this, session));
        dialog.show(getChildFragmentManager(), "SESSION_POP");
        return true;
    }

    void onSessionPopItemSelected(ChatSession session, String item) {
        handler.post(StringActionRunnable.create(this, session, item));
    }

    void handleSessionTask(ChatSession session, String item) {
        if (!isAdded() || null == item) {
            return;
        }
        if (item.equals(getString(R.string.session_top)) || item.equals(getString(R.string.session_untop))) {
            ConversationStateTask.getInstance().toggleConversation(session.identifier, stateHandler);
        } else if (item.equals(getString(R.string.session_mark_read))) {
            ConversationStateTask.getInstance().markConversationRead(session.identifier, stateHandler);
        } else if (item.equals(getString(R.string.session_remove))) {
            ChatDataStore.getInstance().removeSession(session.identifier, false);
        }
    }

    void onCreateClick(View view) {
        startActivityForResult(UserSelectActivity.createSelectModeIntent(getActivity(), UserSelectActivity.SelectMode.SELECT, false),
                REQUEST_CREATE_DISCUSSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CREATE_DISCUSSION != requestCode || android.app.Activity.RESULT_OK != resultCode) {
            return;
        }
        List<ShowListItem> members = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
        if (null == members || members.isEmpty()) {
            return;
        }
        DiscussionManager.getInstance().createDiscussion(getActivity(), new ArrayList<>(members), true, new DiscussionApi.DiscussionInfoCallback() {
            @Override
            public void onSuccess(Discussion discussion) {
                doRefreshTask();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The "no connection" tip: the IM link is opened again.
     */
    void onViewClick(View view) {
        ImSocketService.reconnect(AtworkApplication.appContext);
    }

    /**
     * The results of ConversationStateTask: 4/5 hide, 6/7 mark read, 8/9 pin, success first.
     */
    static class StateHandler extends Handler {

        private final WeakReference<ChatListFragment> fragmentRef;

        StateHandler(ChatListFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatListFragment fragment = fragmentRef.get();
            if (null == fragment || !fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                case 5:
                case 7:
                case 9:
                    fragment.toast(R.string.session_operation_failed);
                    break;
                default:
                    break;
            }
            fragment.doRefreshTask();
        }
    }
}
