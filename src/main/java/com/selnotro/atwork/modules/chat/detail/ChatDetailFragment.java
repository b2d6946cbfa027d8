/*
 * Runs the chat screen of one session. onViewCreated binds the views, reads the chat id (creating
 * a User session if none is stored), attaches listeners, loads the chat target and the newest
 * stored messages, sends any handed-in messages and registers the message receivers and local
 * broadcasts, which onDestroyView unregisters. Every message source feeds messageList, the one
 * list behind the adapter: stored pages, the server sync, received messages, local sends, uploads
 * and roaming broadcasts. Entries are dropped when already present by deliveryId, and most paths
 * re-sort by delivery time. Received messages are marked read and acked only while the screen is
 * resumed. A long press loads the message's receipt info and then shows a menu whose labels
 * handleAction turns into copy, forward, withdraw, delete, select, translate and similar actions.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.api.sdk.user.UserService;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.MessageJsonUtil;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import com.selnotro.atwork.modules.chat.activity.BurnDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.component.chat.MicroVideoRecordingDialog;
import com.selnotro.atwork.modules.chat.upload.FileMessageUploadCallback;
import com.selnotro.atwork.modules.chat.upload.ImageMessageUploadCallback;
import com.selnotro.atwork.modules.chat.upload.MicroVideoUploadCallback;
import com.selnotro.atwork.modules.chat.upload.VoiceMessageUploadCallback;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.utils.CameraUtil;
import java.io.File;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.message.MessageBatch;
import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.component.SelectDialogFragment;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.target.ChatTarget;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.listener.ReSendListener;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.MsgContentDetailActivity;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.selnotro.atwork.modules.chat.component.ChatDetailInputView;
import com.selnotro.atwork.modules.chat.component.ChatMoreView;
import com.selnotro.atwork.modules.chat.component.InterceptListView;
import com.selnotro.atwork.modules.chat.component.PopLinkTranslatingView;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.component.ServiceMenuView;
import com.selnotro.atwork.modules.chat.component.TextSendPanel;
import com.selnotro.atwork.modules.chat.component.chat.BasicUserChatItemView;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.chat.listener.ChatFooterListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemForwardListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickable;
import com.selnotro.atwork.modules.chat.listener.ChatListView;
import com.selnotro.atwork.modules.chat.listener.ChatMessageView;
import com.selnotro.atwork.modules.chat.listener.ChatStateProvider;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;
import com.selnotro.atwork.modules.chat.messaging.BurnModeHelper;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.messaging.ChatItemViewFactory;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageMenu;
import com.selnotro.atwork.modules.chat.messaging.VoiceModeHelper;
import com.selnotro.atwork.modules.chat.messaging.MessageHelper;
import com.selnotro.atwork.modules.chat.messaging.MessageSender;
import com.selnotro.atwork.modules.chat.messaging.TextMessageHelper;
import com.selnotro.atwork.modules.chat.messaging.TextTranslateHelper;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.chat.util.MessageListHelper;
import com.selnotro.atwork.modules.chat.search.MessageDetailLoader;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;
import com.selnotro.atwork.utils.watermark.WatermarkHelper;
import com.selnotro.watermark.util.WatermarkRenderer;
import com.selnotro.translate.TranslateManager;
import com.velbevan.cache.MessageListCache;
import com.velbevan.db.service.DbExecutors;
import com.velbevan.db.service.dao.BaseMessageStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The chat screen of one session: its messages (a row view per kind, ChatItemViewFactory), the
 * input with emoji, mentions, voice, the more panel and service menus; messages sent go through
 * ChatListManager, messages received arrive through it; read messages get their read acks. A long
 * press opens the message's menu (copy, forward, recall, delete, translate, read list, select).
 */
public class ChatDetailFragment extends BaseFragment implements ChatMessageView, ChatItemLongClickListener,
        ChatStateProvider, ReSendListener {

    public static final String TAG = ChatDetailFragment.class.getSimpleName();

    /**
     * The extra key ChatDetailActionsInner reads from the roaming broadcast; its value must be a
     * List of PostMessage.
     */
    public static final String DATA_ROAMING_MESSAGES = "DATA_ROAMING_MESSAGES";

    public static final String DATA_UNDO_MESSAGE = "DATA_UNDO_MESSAGE";

    /**
     * Request codes that onActivityResult tells apart; they must stay distinct.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_FILE = 2;
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_AT_MEMBER = 4;
    private static final int REQUEST_DROPBOX = 5;

    /**
     * How many stored messages are shown at first and added on each pull for older ones.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Normal chat, or picking messages to forward or delete.
     */
    public enum ChatMode {
        NORMAL,
        SELECT
    }

    /**
     * The chat id from the arguments. It keys the session, the cache and the stores, and incoming
     * messages are matched against it. It is null when no arguments came; markAllRead checks for
     * that, but several other methods call equals on it.
     */
    private String identifier;

    /**
     * Found in ChatDataStore or created in readArguments. updateLastMessage replaces it with the
     * stored copy.
     */
    private ChatSession session;

    /**
     * Null until the target loaded by ChatDetailTask arrives in startDiscussionMeeting. Outgoing
     * messages are built with it as it is, so those sent earlier get null.
     */
    @Nullable
    private ShowListItem chatTarget;

    /**
     * The list the adapter reads directly. Each change is followed by notifyDataSetChanged, and
     * every change here runs on the main thread.
     */
    private final List<PostMessage> messageList = new ArrayList<>();

    /**
     * SELECT from startSelectMode until endSelectMode. Item views read it through getChatState,
     * and the adapter hides their headers while it is SELECT.
     */
    private ChatMode chatMode = ChatMode.NORMAL;

    private KeyboardRelativeLayout rootLayout;
    private ImageView backView;
    private TextView titleView;
    private ImageView voipView;
    private ImageView infoView;
    private View selectBar;
    private View selectCancelView;
    private View selectForwardView;
    private View selectDeleteView;
    private InterceptListView listView;
    private TextView newMessageTipView;
    private ChatDetailInputView inputView;
    private ChatMoreView chatMoreView;
    private View emojiconView;
    private ServiceMenuView serviceMenuView;
    /** A service account with menus shows them in place of the input (the input is one tap away). */
    private boolean hasServiceMenus;
    private PopLinkTranslatingView linkTranslatingView;

    private MessageAdapter adapter;

    /**
     * Created once and reused for every recording; it is dismissed first if it is still showing.
     */
    private RecordDialogFragment recordDialog;
    /**
     * A new recorder for each recording. stopRecording and discardRecording act on the latest one.
     */
    private VoiceRecordPlayer voiceRecorder;

    /**
     * Mentions collected while typing. insertMention skips ones already listed; a send or
     * onRefresh clears them.
     */
    private final List<UserHandleInfo> atMembers = new ArrayList<>();
    /**
     * When true, sendText rewrites the text for everyone and flags the message as mentioning all.
     */
    private boolean atAll = false;

    /**
     * The last positive keyboard height, used to size the more panel to the keyboard.
     */
    private int keyboardHeight = 0;
    /**
     * Set when the camera is launched and read when REQUEST_CAMERA returns.
     */
    private String cameraImagePath;
    /**
     * Together with lastTextClickTime this finds a double tap: the same view id tapped again
     * within 400 ms.
     */
    private String lastTextClickViewId;
    private long lastTextClickTime = 0;
    /**
     * The y position of the last touch down; the pull-down check measures the release against it.
     */
    private float lastTouchY = 0;
    /**
     * Counts messages from others that arrived while the list was scrolled up; tapping the tip
     * resets it.
     */
    private int unreadNewMessages = 0;

    /**
     * Built on first use and reused, so repeated shows do not stack dialogs.
     */
    private CommonAlertDialog loadingDialog;

    /**
     * Main-looper handler; work from the sync task's pool thread comes back to the UI through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registered with ChatListManager in onViewCreated and removed in onDestroyView, like
     * updateHandler below.
     */
    private final MessageReceiver messageHandler = ChatMessageHandler.create(this);

    private final MessageReceiver updateHandler = ChatSecondMessageHandler.create(this);

    private final ChatDetailActions actions = new ChatDetailActions();

    /**
     * The emoji grid and backspace listeners, handed out through the getters below and forwarding
     * into onEmojiconSelected and onEmojiconViewClick.
     */
    private final EmojiconGridFragment.OnEmojiconClickedListener emojiconItemListener = EmojiconItemListener.create(this);

    private final EmojiconsFragment.OnEmojiconBackspaceClickedListener emojiconBackspaceListener = EmojiconClickListener.create(this);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container is passed so the root gets its layout params.
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because everything after uses the views.
        bindViews(view);
        // readArguments sets identifier and session. bindListeners, showTitle, the watermark check
        // and the loads all read them, so it has to run before those.
        readArguments();
        bindListeners();
        showTitle();
        // the domain's watermark setting for this kind of chat
        UserResultCallback.create(this).onResult(WatermarkHelper.isWatermarkEnabled(
                AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext), session.type));
        loadTarget();
        // Loads the newest stored page; the server sync starts only once it arrives, in
        // onMessagesLoaded.
        loadMessages();
        // The handed-in messages are posted to the handler, so they go out after onViewCreated
        // returns.
        sendPendingMessages();

        // Each register call here has an unregister call in onDestroyView; keep them paired so
        // receivers do not outlive the view.
        ChatListManager.registerReceiver(messageHandler);
        ChatListManager.registerUpdateReceiver(updateHandler);
        actions.register();
        ImSocketService.startService(AtworkApplication.appContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flags the session in ChatDataStore while the screen is in front; onPause passes false in
        // the same position.
        ChatDataStore.getInstance().updateSessionState(identifier, true, false);
        // markAllRead does nothing while paused, so messages that arrived in the meantime are
        // marked read here.
        markAllRead();
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatDataStore.getInstance().updateSessionState(identifier, false, false);
        // Playback stops whenever the screen leaves the front.
        VoiceRecordPlayer.stopPlaying();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatListManager.unregisterReceiver(messageHandler);
        ChatListManager.unregisterUpdateReceiver(updateHandler);
        actions.unregister();
        // Burn mode is global state in BurnModeHelper, so it is reset here; otherwise the next
        // chat would open in it.
        BurnModeHelper.setBurnMode(false);
    }

    private void bindViews(View view) {
        rootLayout = (KeyboardRelativeLayout) view.findViewById(R.id.chat_detail_root);
        backView = (ImageView) view.findViewById(R.id.title_bar_chat_detail_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_chat_detail_name);
        voipView = (ImageView) view.findViewById(R.id.title_bar_chat_detail_voip);
        infoView = (ImageView) view.findViewById(R.id.title_bar_chat_detail_info);
        selectBar = view.findViewById(R.id.ll_chat_select_bar);
        selectCancelView = view.findViewById(R.id.tv_chat_select_cancel);
        selectForwardView = view.findViewById(R.id.tv_chat_select_forward);
        selectDeleteView = view.findViewById(R.id.tv_chat_select_delete);
        listView = (InterceptListView) view.findViewById(R.id.chat_detail_list_view);
        newMessageTipView = (TextView) view.findViewById(R.id.tv_chat_new_message_tip);
        inputView = (ChatDetailInputView) view.findViewById(R.id.chat_detail_input_include);
        chatMoreView = (ChatMoreView) view.findViewById(R.id.chat_detail_chat_more_view);
        emojiconView = view.findViewById(R.id.chat_detail_chat_emojicon);
        serviceMenuView = (ServiceMenuView) view.findViewById(R.id.chat_detail_service_menu);
        linkTranslatingView = (PopLinkTranslatingView) view.findViewById(R.id.chat_detail_link_translating);

        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        inputView.setFragment(this);

        // Loaded with commitAllowingStateLoss so the commit does not throw if state was already
        // saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.chat_detail_chat_emojicon, EmojiconsFragment.newInstance(false))
                .commitAllowingStateLoss();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments identifier stays null and the lookup below runs with null.
        identifier = null == args ? null : args.getString(ChatDetailActivity.DATA_IDENTIFIER);
        session = ChatDataStore.getInstance().getSession(identifier, null);
        // An unknown chat gets a new User-type session with the login domain and the current time,
        // stored at once, so later code can rely on session being set.
        if (null == session) {
            session = new ChatSession();
            session.identifier = identifier;
            session.type = SessionType.User;
            session.mDomainId = AccountManager.getInstance().getLoginUserDomainId(AtworkApplication.appContext);
            session.lastTimestamp = DateUtils.getCurrentTimeWithOffset();
            ChatDataStore.getInstance().updateSession(session);
        }
    }

    private void bindListeners() {
        // Each factory listener forwards to a method of this fragment, such as onBackClick,
        // onChatInfoClick or onVoipClick.
        backView.setOnClickListener(ChatDetailBackClickListener.create(this));
        infoView.setOnClickListener(ChatDetailClickListener.create(this));
        voipView.setOnClickListener(ChatDetailAltClickListener.create(this));
        selectCancelView.setOnClickListener(PrimaryClickListener.create(this));
        selectForwardView.setOnClickListener(SecondaryClickListener.create(this));
        selectDeleteView.setOnClickListener(TertiaryClickListener.create(this));
        newMessageTipView.setOnClickListener(NewMessageTipClickListener.create(this));
        listView.setTouchInterceptListener(InterceptTouchListener.create(this));
        rootLayout.setOnKeyboardChangeListener(KeyboardListener.create(this));
        rootLayout.setOnKeyBoardHeightListener(IntCallbackBinder.create(this));
        inputView.setChatDetailInputListener(new InputListener());
        inputView.setLinkMatchListener(new LinkMatchListener());
        inputView.setToServiceModeListener(InputViewListener.create(this));
        serviceMenuView.setToInputModelListener(ServiceMenuListener.create(this));
        linkTranslatingView.setOnShareLinkClickListener(LinkTranslatingListener.create(this));
        chatMoreView.setChatMoreViewListener(new MorePanelListener());
        // The red envelope entry exists only in one-to-one and discussion chats.
        if (SessionType.User == session.type || SessionType.Discussion == session.type) {
            chatMoreView.setupRedEnvelope(this::giveRedEnvelope);
        }
    }

    public EmojiconGridFragment.OnEmojiconClickedListener getEmojiconItemListener() {
        return emojiconItemListener;
    }

    public EmojiconsFragment.OnEmojiconBackspaceClickedListener getEmojiconBackspaceListener() {
        return emojiconBackspaceListener;
    }

    // ---- title, target ----

    private void showTitle() {
        // The title tries the session name, then the target's title, then the raw identifier.
        String title = session.name;
        if (StringUtils.isEmpty(title) && null != chatTarget) {
            title = chatTarget.getTitle();
        }
        titleView.setText(StringUtils.isEmpty(title) ? identifier : title);
        // The call button shows only for User and Discussion sessions, which are the ones
        // onVoipClick can build a member list for.
        voipView.setVisibility(SessionType.User == session.type || SessionType.Discussion == session.type ? View.VISIBLE : View.GONE);
        if (SessionType.Service == session.type) {
            inputView.showKeyboardService();
        }
        if (SessionType.User == session.type) {
            inputView.showBurnButton();
        }
    }

    /**
     * Loads who the chat is with (user, discussion or app) for the title, the mentions and the
     * service menus.
     */
    private void loadTarget() {
        // Posted, so the target loads after the view setup finishes; its result comes back into
        // startDiscussionMeeting.
        handler.post(ChatDetailTaskRunnable.create(new ChatDetailTask()));
    }

    /**
     * Receives the loaded chat target. The session's name and avatar are stored again only when
     * the target's title is non-empty and differs, so an unchanged name causes no write.
     */
    void startDiscussionMeeting(ShowListItem item) {
        chatTarget = item;
        if (!StringUtils.isEmpty(item.getTitle()) && !item.getTitle().equals(session.name)) {
            session.name = item.getTitle();
            session.avatar = item.getAvatar();
            ChatDataStore.getInstance().updateSession(session);
        }
        showTitle();
        if (SessionType.Service == session.type) {
            // Only service chats ask for menus; they come back into setServiceMenus.
            AppManager.getInstance().loadServiceMenus(mActivity, session.orgId, ServiceMenusCallback.create(this));
        }
    }

    void setServiceMenus(List<ServiceApp.ServiceMenu> menus) {
        // The menus arrive asynchronously, so a detached fragment or an empty list leaves the
        // normal input in place.
        if (!isAdded() || CollectionUtils.isEmpty(menus)) {
            return;
        }
        hasServiceMenus = true;
        serviceMenuView.setSession(session);
        // a menu's event goes from me to the service account loaded as the chat target
        serviceMenuView.setUser(AtworkApplication.getLoginUser());
        // The menu view gets the app only when the target is an App; for any other target setApp
        // is skipped.
        if (chatTarget instanceof com.selnotro.atwork.infrastructure.model.app.App) {
            serviceMenuView.setApp((com.selnotro.atwork.infrastructure.model.app.App) chatTarget);
        }
        serviceMenuView.setMenus(menus);
        serviceMenuView.setVisibility(View.VISIBLE);
        // Menus replace the input. onInputHidden brings the menus back and onLinkTranslateDismiss
        // restores the input.
        inputView.setVisibility(View.GONE);
    }

    // ---- loading messages ----

    private void loadMessages() {
        // Asks for the PAGE_SIZE (20) newest messages up to one past the current time, so a
        // message stamped this very moment is still below the bound.
        ChatMessageService.getInstance().loadMessagesByTime(AtworkApplication.appContext, identifier,
                DateUtils.getCurrentTimeWithOffset() + 1, PAGE_SIZE, ListUpdateListener.create(this));
    }

    /**
     * The newest stored messages arrived.
     */
    void onMessagesLoaded(List<PostMessage> messages, List<PostMessage> noBurnMessages) {
        // Loads finish asynchronously, so a result after detach is dropped.
        if (!isAdded()) {
            return;
        }
        // Replaces the whole list, so a reload also drops rows that are no longer stored.
        messageList.clear();
        messageList.addAll(shown(messages));
        Collections.sort(messageList, PostMessageComparator.getInstance());
        // The sorted list also goes into MessageListCache under this chat's id.
        MessageListCache.getInstance().putMessages(identifier, messageList);
        adapter.notifyDataSetChanged();
        // Posted to the list, so it runs after the list has taken the new data.
        listView.post(ReloadRunnable.create(this));
        markAllRead();
        // The server sync starts from the newest loaded message, so it has to start after the list
        // is filled.
        new ChatDetailSyncTask().start();
        MessageListHelper.loadUnconfirmedEmergencyMessages(AtworkApplication.appContext, identifier, ListChangeCallback.create(this));
    }

    /**
     * Older messages (pulled at the top) arrived; the list keeps showing the message it showed.
     */
    void onMessagesLoadedAt(int position, List<PostMessage> messages, List<PostMessage> noBurnMessages) {
        if (!isAdded()) {
            return;
        }
        // Older rows that are already shown (by equals) are dropped, and the rest go in front
        // without a re-sort, since they all come from before the oldest row.
        List<PostMessage> older = shown(messages);
        older.removeAll(messageList);
        messageList.addAll(0, older);
        adapter.notifyDataSetChanged();
        // Keeps the same message in view. For example, with row 3 on top and 15 older rows added,
        // the list jumps to row 18, which is that same message.
        listView.post(IndexRunnable.create(this, position + older.size()));
    }

    /**
     * Messages after the given time arrived (a sync with the server).
     */
    void onMessagesLoaded(long timestamp, List<PostMessage> messages, List<PostMessage> noBurnMessages) {
        // The timestamp is not used; the messages are merged like any new ones.
        onNewMessagesLoaded(messages, noBurnMessages);
    }

    void onNewMessagesLoaded(List<PostMessage> messages, List<PostMessage> noBurnMessages) {
        if (!isAdded()) {
            return;
        }
        // Read before the merge, so the scroll decision reflects where the user was, not the
        // longer list.
        boolean atBottom = isListAtBottom();
        for (PostMessage message : shown(messages)) {
            // A message is skipped if it is equal to a shown one or shares a deliveryId with one,
            // so a reloaded copy of a shown message is not added twice.
            if (!messageList.contains(message) && null == findMessage(message.deliveryId)) {
                messageList.add(message);
            }
        }
        Collections.sort(messageList, PostMessageComparator.getInstance());
        adapter.notifyDataSetChanged();
        if (atBottom) {
            scrollListDown();
        }
        markAllRead();
    }

    /**
     * Pulling at the top loads older stored messages.
     */
    void loadMoreUnreadMessages() {
        // With no rows there is no oldest time to page back from.
        if (messageList.isEmpty()) {
            return;
        }
        // The first visible row travels with the callback, so onMessagesLoadedAt can keep the view
        // on the same message.
        int position = listView.getFirstVisiblePosition();
        // Fetches PAGE_SIZE stored messages before the oldest one shown.
        ChatMessageService.getInstance().loadMessagesByTimeFiltered(AtworkApplication.appContext, identifier,
                messageList.get(0).deliveryTime, PAGE_SIZE, true, IntListsCallback.create(this, position));
    }

    /**
     * The messages worth a row: withdrawn ones stay (as a tip), ignored and expired ones go.
     */
    private List<PostMessage> shown(List<PostMessage> messages) {
        // Null input gives an empty list, so callers can add or remove from it freely.
        List<PostMessage> result = new ArrayList<>();
        if (null == messages) {
            return result;
        }
        for (PostMessage message : messages) {
            // Drops messages marked to ignore, ones that are not showable and burn messages that
            // have expired.
            if (message.shouldIgnore() || !message.isShowable() || BurnModeHelper.isBurnExpired(message)) {
                continue;
            }
            result.add(message);
        }
        return result;
    }

    /**
     * Orders by delivery time, oldest first. Long.compare avoids the overflow that subtracting two
     * longs could give, and equal times compare as 0.
     */
    static int compareMessages(PostMessage left, PostMessage right) {
        return Long.compare(left.deliveryTime, right.deliveryTime);
    }

    @Nullable
    private PostMessage findMessage(String deliveryId) {
        for (PostMessage message : messageList) {
            // A null deliveryId never matches; the scan is linear over the shown list.
            if (null != deliveryId && deliveryId.equals(message.deliveryId)) {
                return message;
            }
        }
        return null;
    }

    private boolean isMine(ChatMessage2 message) {
        // True when the chat user resolved from the message has this chat's id; it throws if
        // identifier is null.
        return identifier.equals(UserInfoResolver.resolveChatUser(message).mUserId);
    }

    // ---- receiving ----

    void onChatMessageReceived(ChatMessage2 message) {
        // Drops anything that is not a PostMessage or belongs to another chat.
        if (!isAdded() || !(message instanceof PostMessage) || !isMine(message)) {
            return;
        }
        PostMessage post = (PostMessage) message;
        // A message already shown under the same deliveryId is not added again.
        if (null != findMessage(post.deliveryId)) {
            return;
        }
        boolean atBottom = isListAtBottom();
        messageList.add(post);
        Collections.sort(messageList, PostMessageComparator.getInstance());
        adapter.notifyDataSetChanged();
        if (atBottom || ChatSendType.SENDER.equals(post.chatSendType)) {
            listView.post(ChatRefreshRunnable.create(this));
        } else {
            unreadNewMessages++;
            newMessageTipView.setText(getString(R.string.chat_new_messages_tip, unreadNewMessages));
            newMessageTipView.setVisibility(View.VISIBLE);
        }
        // Read acks go only while the screen is in front; markAllRead repeats this check itself.
        if (isResumed()) {
            markAllRead();
        }
    }

    void onChatMessageUpdated(ChatMessage2 message) {
        if (!isAdded()) {
            return;
        }
        // An ack lists the delivery ids that were read; each one that is shown becomes
        // AbsolutelyRead.
        if (message instanceof AckPostMessage) {
            for (String id : ((AckPostMessage) message).ackIds) {
                PostMessage shown = findMessage(id);
                if (null != shown) {
                    shown.read = ReadStatus.AbsolutelyRead;
                }
            }
        } else if (message instanceof PostMessage) {
            PostMessage shown = findMessage(message.deliveryId);
            // Another update copies its status onto the shown instance. When it is the same object
            // it already carries the change.
            if (null != shown && shown != message) {
                shown.chatStatus = message.chatStatus;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The messages of others shown here were read: stored as read, the session has no unread
     * messages, their senders get read acks.
     */
    private void markAllRead() {
        // No chat id, or a screen not in front, marks nothing.
        if (null == identifier || !isResumed()) {
            return;
        }
        List<PostMessage> unread = new ArrayList<>();
        for (PostMessage message : messageList) {
            // Only received messages that are not yet read and not burn-enabled count; burn
            // messages keep their read state here.
            if (ChatSendType.RECEIVER.equals(message.chatSendType) && !ReadStatus.AbsolutelyRead.equals(message.read)
                    && !message.isBurnEnabled()) {
                message.read = ReadStatus.AbsolutelyRead;
                // Each message is stored again with its new read state.
                ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
                unread.add(message);
            }
        }
        // The session's unread state is cleared even when no message changed.
        ChatDataStore.getInstance().markRead(ChatDataStore.getInstance().getSession(identifier, null));
        if (!unread.isEmpty()) {
            // Acks go only when something was newly read, so repeated calls send nothing.
            ChatListManager.sendReadAck(AtworkApplication.appContext, unread);
        }
    }

    // ---- sending ----

    /**
     * Sends the text of the input (with the members mentioned).
     */
    void sendText(String text) {
        // Whitespace-only text is not sent.
        if (StringUtils.isEmpty(text.trim())) {
            return;
        }
        if (atAll) {
            text = KeyboardUtil.replaceAtAll(text);
        }
        // In burn mode the message is built with 10 in the place where a normal message gets -1.
        boolean burn = BurnModeHelper.isBurnMode();
        TextChatMessage message = TextChatMessage.newOutgoingMessage(AtworkApplication.appContext, text, identifier,
                session.mDomainId, session.type.getToType(), session.orgId, chatTarget, burn, burn ? 10 : -1L, -1L, null);
        // Mentions mark the message with text type 1 and attach the member list and the all flag.
        if (!atMembers.isEmpty() || atAll) {
            message.textType = 1;
            message.setAtUsers(atMembers);
            message.setAtAll(atAll);
        }
        ChatSendMessageHandler.create(this, identifier, text, atAll, burn).onMessageReceived(message);
    }

    /**
     * A message prepared for this chat is sent; the input it came from is emptied.
     */
    void sendWithFlags(String chatId, String text, boolean atAllUsed, boolean burn, ChatMessage2 message) {
        // A prepared message for another chat id, or one that is not a PostMessage, is ignored.
        if (!identifier.equals(chatId) || !(message instanceof PostMessage)) {
            return;
        }
        sendPostMessage((PostMessage) message);
        handler.post(PostMessageTaskRunnable.create(this, (PostMessage) message));
    }

    /**
     * Clears the mentions, the input and its state. The session's draft is written back only if it
     * had one, so plain sends cause no store write.
     */
    void clearDraftAfterSend(PostMessage message) {
        atMembers.clear();
        atAll = false;
        inputView.clearInput();
        inputView.resetInputState();
        if (!StringUtils.isEmpty(session.draft)) {
            session.draft = null;
            ChatDataStore.getInstance().updateSession(session);
        }
    }

    @Override
    public void sendPostMessage(PostMessage postMessage) {
        // Appended without a re-sort, since a new send belongs at the end; a resent message
        // already shown is not added twice.
        if (null == findMessage(postMessage.deliveryId)) {
            messageList.add(postMessage);
        }
        adapter.notifyDataSetChanged();
        listView.post(ChatRefreshRunnable.create(this));
        // Hands the message to ChatListManager, then posts the follow-up step for after this pass.
        ChatListManager.sendMessage(session, postMessage);
        handler.post(PostMessageRunnable.create(this, postMessage));
    }

    /**
     * The session shows the message sent as its last one.
     */
    void updateLastMessage(PostMessage message) {
        // Takes the stored copy of the session if there is one. The message argument is not read.
        ChatSession stored = ChatDataStore.getInstance().getSession(identifier, null);
        if (null != stored) {
            session = stored;
        }
    }

    @Override
    public void onMessagePosted(PostMessage postMessage) {
        // A resend gets a fresh delivery time and the Sending status before it goes out again. Its
        // row stays where it was, since nothing is re-sorted.
        postMessage.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        postMessage.chatStatus = MessageStatus.Sending;
        ChatListManager.sendMessage(session, postMessage);
        adapter.notifyDataSetChanged();
    }

    /**
     * Messages handed over when the chat was opened (forwarded, shared) are sent now.
     */
    private void sendPendingMessages() {
        Bundle args = getArguments();
        Serializable extra = null == args ? null : args.getSerializable(ChatDetailActivity.DATA_SEND_MESSAGES);
        // No list in the arguments means nothing to send.
        if (!(extra instanceof List)) {
            return;
        }
        handler.post(ShareMessagesRunnable.create(this, (List) extra));
        // Removed from the arguments, so a recreated view does not send the same messages twice.
        args.remove(ChatDetailActivity.DATA_SEND_MESSAGES);
    }

    void shareMessages(List items) {
        if (!isAdded()) {
            return;
        }
        for (Object item : items) {
            // Only PostMessage items are sent, each as a new copy addressed to this chat.
            if (item instanceof PostMessage) {
                sendPostMessage(forwardCopy((PostMessage) item));
            }
        }
    }

    /**
     * A copy of the message as sent by me in this chat.
     */
    private PostMessage forwardCopy(PostMessage source) {
        // A JSON round trip makes a separate object, so the source message is left unchanged. The
        // new random deliveryId makes it a distinct message.
        PostMessage copy = (PostMessage) MessageJsonUtil.parseMessage(MessageJsonUtil.toJson(source));
        copy.deliveryId = UUID.randomUUID().toString();
        User me = AtworkApplication.getLoginUser();
        // Readdresses the copy to this chat with me as sender; if no user is logged in, the sender
        // fields are null.
        copy.prepareToSend(AtworkApplication.appContext, null == me ? null : me.mUserId, identifier, session.mDomainId,
                ChatType.User, session.type.getToType(), source.mBodyType, session.orgId, chatTarget,
                null == me ? null : me.getShowName(), null == me ? null : me.mAvatar);
        if (null != me) {
            copy.mFromDomain = me.mDomainId;
        }
        return copy;
    }

    // ---- the list ----

    private boolean isListAtBottom() {
        // Counts as at the bottom when the last or second-to-last row is visible. For example,
        // with 30 rows, a last visible index of 28 or more is true. With no list or no rows it is
        // true.
        return null == listView || listView.getLastVisiblePosition() >= adapter.getCount() - 2;
    }

    void scrollToBottom() {
        scrollListDown();
    }

    void scrollToBottom(View view) {
        // Tapping the tip clears the unread count as it scrolls down.
        unreadNewMessages = 0;
        newMessageTipView.setVisibility(View.GONE);
        scrollListDown();
    }

    void scrollListDown() {
        // An empty list has no last row to select.
        if (null != listView && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    void scrollToPosition(int index) {
        // Out-of-range indexes, including -1, are ignored.
        if (null != listView && index >= 0 && index < adapter.getCount()) {
            listView.setSelection(index);
        }
    }

    void recordTouch(MotionEvent event) {
        // A touch down records the y position and closes the panels.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            lastTouchY = event.getY();
            hideAllPanels();
        } else if (MotionEvent.ACTION_UP == event.getAction() && event.getY() - lastTouchY > 80
                && listView.getFirstVisiblePosition() == 0) {
            handler.post(RefreshRunnable.create(this));
        }
    }

    void refreshDetailIfAdded() {
        if (isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the newest stored page, replacing the list; used after messages are removed.
     */
    void refreshAll() {
        if (isAdded()) {
            loadMessages();
        }
    }

    void refreshChat() {
        refreshDetailIfAdded();
    }

    @Override
    public ChatMode getChatState() {
        return chatMode;
    }

    // ---- panels and keyboard ----

    @Override
    public void hideAllPanels() {
        chatMoreView.setVisibility(View.GONE);
        emojiconView.setVisibility(View.GONE);
        // The face button comes back as the emoji panel closes.
        inputView.showFaceButton();
        if (null != linkTranslatingView && linkTranslatingView.isShowing()) {
            linkTranslatingView.hide();
        }
    }

    void onKeyboardChanged(int state) {
        // The keyboard showing posts work with a 100 ms delay; the keyboard hiding posts work at
        // once.
        if (KeyboardRelativeLayout.KEYBOARD_STATE_SHOW == state) {
            handler.postDelayed(ChatSyncRunnable.create(this), 100);
        } else if (KeyboardRelativeLayout.KEYBOARD_STATE_HIDE == state) {
            handler.post(InputPanelCloseRunnable.create(this));
        }
    }

    void saveKeyboardHeight(int height) {
        // Only positive heights are kept, so a zero report does not wipe the last known height.
        if (height > 0) {
            keyboardHeight = height;
        }
    }

    /**
     * The keyboard opened: panels close and the newest message stays in sight.
     */
    void onInputPanelOpen() {
        chatMoreView.setVisibility(View.GONE);
        emojiconView.setVisibility(View.GONE);
        scrollListDown();
    }

    void onInputPanelClose() {
        // A more panel that is showing takes the keyboard's height, once that height is known.
        if (keyboardHeight > 0 && chatMoreView.getVisibility() == View.VISIBLE) {
            chatMoreView.getLayoutParams().height = keyboardHeight;
        }
    }

    void onInputHidden() {
        hideAllPanels();
        KeyboardUtil.hideKeyboard(mActivity, inputView.getEmojiIconEditText());
        // Chats with service menus go back to the menus when the input is hidden.
        if (hasServiceMenus) {
            serviceMenuView.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.GONE);
        }
    }

    void onLinkTranslateDismiss() {
        serviceMenuView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
    }

    void showViewAnimated(View anchorView) {
        anchorView.setVisibility(View.VISIBLE);
        // Fades the view in from transparent over 200 ms.
        anchorView.setAlpha(0f);
        anchorView.animate().alpha(1f).setDuration(200).start();
    }

    void onEmojiconSelected(Emojicon emojicon) {
        EmojiconsFragment.input(inputView.getEmojiIconEditText(), emojicon);
    }

    void onEmojiconViewClick(View view) {
        EmojiconsFragment.backspace(inputView.getEmojiIconEditText());
    }

    // ---- title bar ----

    void onBackClick(View view) {
        finish(true);
    }

    void onChatInfoClick(View view) {
        startActivity(ChatInfoActivity.newIntent(mActivity, session));
    }

    /**
     * The call button: a voice call with the user, or with the members of the discussion.
     */
    void onVoipClick(View view) {
        // No new call while a VoIP meeting is being handled.
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            toast(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }
        final ArrayList<ShowListItem> users = new ArrayList<>();
        if (chatTarget instanceof User) {
            users.add(chatTarget);
        } else if (chatTarget instanceof Discussion) {
            for (ShowListItem member : ((Discussion) chatTarget).getMemberItems()) {
                if (!User.isLoginUser(mActivity, member.getId())) {
                    users.add(member);
                }
            }
        }
        AtworkApplication.getLoginUser(new UserApi.UserCallback() {
            @Override
            public void onSuccess(@NonNull User currentUser) {
                users.add(currentUser);
                if (isAdded()) {
                    startActivity(VoipSelectModeActivity.newIntent(mActivity.getApplicationContext(), users));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Back exits select mode first, then closes open panels, and only then closes the screen.
        // It is consumed in every case.
        if (ChatMode.SELECT == chatMode) {
            endSelectMode();
            return true;
        }
        if (chatMoreView.getVisibility() == View.VISIBLE || emojiconView.getVisibility() == View.VISIBLE) {
            hideAllPanels();
            return true;
        }
        finish(true);
        return true;
    }

    // ---- select mode ----

    private void startSelectMode(PostMessage first) {
        chatMode = ChatMode.SELECT;
        // Every select flag is cleared first, so leftovers from an earlier selection do not carry
        // over; then the pressed message is preselected.
        for (PostMessage message : messageList) {
            message.select = false;
        }
        first.select = true;
        selectBar.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);
        hideAllPanels();
        adapter.notifyDataSetChanged();
    }

    private void endSelectMode() {
        chatMode = ChatMode.NORMAL;
        // Clears every select flag, so the next selection starts empty.
        for (PostMessage message : messageList) {
            message.select = false;
        }
        selectBar.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private List<PostMessage> selectedMessages() {
        List<PostMessage> selected = new ArrayList<>();
        for (PostMessage message : messageList) {
            if (message.select) {
                selected.add(message);
            }
        }
        return selected;
    }

    void onCancelSelectClick(View view) {
        endSelectMode();
    }

    void onForwardSelectedClick(View view) {
        List<PostMessage> selected = selectedMessages();
        // Nothing selected means nothing happens.
        if (selected.isEmpty()) {
            return;
        }
        List<PostMessage> forwardable = new ArrayList<>();
        for (PostMessage message : selected) {
            // Only messages the menu allows to forward are kept; if none are left, a toast
            // explains.
            if (ChatMessageMenu.isForwardable(message, true)) {
                forwardable.add(message);
            }
        }
        if (CollectionUtils.isEmpty(forwardable)) {
            toast(R.string.forward_not_support);
            return;
        }
        // The panel lets the user add a text to the forward; it answers through forwardSelection.
        new TextSendPanel(mActivity).setOnSendTextListener(StringListsCallback.create(this, selected, forwardable)).show();
    }

    /**
     * Forwards the forwardable messages of the selection; with a text it is sent after them.
     */
    void forwardSelection(List selected, List forwardable, String text) {
        if (CollectionUtils.isEmpty(forwardable)) {
            toast(R.string.forward_not_support);
            return;
        }
        // When only part of the selection can be forwarded, a dialog asks first; its confirm
        // forwards just the allowed part.
        if (selected.size() != forwardable.size()) {
            new CommonAlertDialog(mActivity, CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.forward_part_not_support)
                    .setPositiveListener(StringResultCallback.create(this, forwardable, text))
                    .show();
            return;
        }
        continueForward(forwardable, text, null);
    }

    void continueForward(List items, String text, @Nullable DialogCallbacks dialog) {
        // Closes the confirm dialog when there was one; null is allowed.
        dismissDialog(dialog);
        List<PostMessage> messages = new ArrayList<>();
        for (Object item : items) {
            // Each message is copied as if sent by me, so the originals stay untouched.
            messages.add(forwardCopy((PostMessage) item));
        }
        if (!StringUtils.isEmpty(text)) {
            // the picker sends the messages in order to the chosen chats, the text last
            messages.add(TextChatMessage.newOutgoingMessage(AtworkApplication.appContext, text, identifier,
                    session.mDomainId, session.type.getToType(), session.orgId, chatTarget, false, -1L, -1L, null));
        }
        // The picker gets the messages in order and sends them one by one; select mode ends as it
        // opens.
        Intent intent = UserSelectActivity.createSendMessagesIntent(mActivity, UserSelectActivity.SendMode.FORWARDS_ITEM_BY_ITEM, false);
        intent.putExtra("DATA_SEND_MESSAGES", (Serializable) messages);
        startActivity(intent);
        endSelectMode();
    }

    void onDeleteSelectedClick(View view) {
        final List<PostMessage> selected = selectedMessages();
        if (selected.isEmpty()) {
            return;
        }
        SelectDialogFragment dialog = new SelectDialogFragment();
        // The confirm text includes the count; for example, 3 selected messages are named as 3.
        dialog.withMessage(getString(R.string.delete_messages_confirm, selected.size()));
        dialog.setConfirmListener(ComponentListCallback.create(this, dialog, selected));
        dialog.show(getChildFragmentManager(), "DELETE_MESSAGES");
    }

    void handleComponentSelection(SelectDialogFragment dialog, List list) {
        // The list must hold PostMessages; the cast is unchecked.
        deleteMessages((List<PostMessage>) list);
        dialog.dismissAllowingStateLoss();
        endSelectMode();
    }

    private void deleteMessages(List<PostMessage> messages) {
        // Removed from the list, the cache, the message store and the session's data, then
        // redrawn.
        messageList.removeAll(messages);
        List<String> ids = new ArrayList<>();
        for (PostMessage message : messages) {
            ids.add(message.deliveryId);
        }
        MessageListCache.getInstance().removeMessages(identifier, ids);
        ChatMessageService.getInstance().deleteMessagesAndNotify(new ArrayList<>(messages), null);
        ChatDataStore.getInstance().removeMessages(identifier, ids);
        adapter.notifyDataSetChanged();
    }

    static void dismissDialog(@Nullable DialogCallbacks dialog) {
        // Only a CommonAlertDialog is dismissed; null or any other kind is left alone.
        if (dialog instanceof CommonAlertDialog) {
            ((CommonAlertDialog) dialog).dismiss();
        }
    }

    // ---- clicks on messages ----

    @Override
    public void onUserAvatarClick(String userId, String domainId) {
        hideAllPanels();
        // The profile opens only if the fragment is still attached when the user info arrives.
        UserManager.getInstance().queryUserInfo(mActivity, userId, domainId, new UserService.UserInfoCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                if (isAdded()) {
                    startActivity(PersonalInfoActivity.newIntent(mActivity, user));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onUserAvatarLongClick(String userId, String domainId) {
        // Long-pressing an avatar inserts a mention only in discussions.
        if (SessionType.Discussion != session.type) {
            return;
        }
        String name = UserManager.getInstance().getUserShowName(mActivity, userId, domainId);
        UserHandleInfo user = new UserHandleInfo();
        user.mUserId = userId;
        user.mDomainId = domainId;
        user.mShowName = name;
        insertMention(user);
    }

    private void insertMention(UserHandleInfo user) {
        // A member is listed once, but the "@name " text is inserted each time.
        if (!atMembers.contains(user)) {
            atMembers.add(user);
        }
        // insertMode is on only around this one insert.
        inputView.insertMode = true;
        inputView.insertSpannable(new SpannableString("@" + user.mShowName + " "));
        inputView.insertMode = false;
        KeyboardUtil.showKeyboard(mActivity, inputView.getEmojiIconEditText());
    }

    @Override
    public void onTextMessageClick(TextChatMessage textChatMessage, String viewId) {
        long now = System.currentTimeMillis();
        // Counts as a double tap when the same view id is tapped within 400 ms of the last tap.
        // The time updates on every tap, so taps at 0, 300 and 500 ms count twice.
        boolean doubleTap = null != viewId && viewId.equals(lastTextClickViewId) && now - lastTextClickTime < 400;
        lastTextClickViewId = viewId;
        lastTextClickTime = now;
        if (doubleTap) {
            startActivity(MsgContentDetailActivity.newIntent(mActivity, textChatMessage));
        } else {
            hideAllPanels();
        }
    }

    @Override
    public void onPostMessageClick(PostMessage postMessage) {
        // Burn messages open in the burn detail screen before any type check.
        if (postMessage.isBurnEnabled()) {
            startActivity(BurnDetailActivity.newIntent(mActivity, session, postMessage));
            return;
        }
        // Business cards and ChatPostMessages open the content detail; other types do nothing
        // here.
        if (postMessage instanceof BusinessCardChatMessage || postMessage instanceof ChatPostMessage) {
            startActivity(MsgContentDetailActivity.newIntent(mActivity, postMessage));
        }
    }

    @Override
    public void showImageMessage(ImageChatMessage imageChatMessage) {
        // the media viewer pages through the pictures and videos of this chat, from the tapped one
        ImageSwitchInChatActivity.sImageMessages.clear();
        for (PostMessage message : messageList) {
            if ((message instanceof ImageChatMessage || MessageBodyType.Video.equals(message.mBodyType))
                    && !message.isBurnEnabled() && !message.isUndo()) {
                ImageSwitchInChatActivity.sImageMessages.add(message);
            }
        }
        // If the tapped image is not in that list, indexOf gives -1 and the viewer opens at 0.
        int index = Math.max(0, ImageSwitchInChatActivity.sImageMessages.indexOf(imageChatMessage));
        startActivity(ImageSwitchInChatActivity.newIntent(mActivity, index, session));
    }

    @Override
    public void showFileMessage(FileChatMessage fileChatMessage) {
        FileStatusFragment fragment = new FileStatusFragment();
        fragment.setFileMessage(identifier, fileChatMessage, null);
        fragment.show(getChildFragmentManager(), "FILE_STATUS");
    }

    @Override
    public void showBingMessage(BingMessage bingMessage) {
        startActivity(MsgContentDetailActivity.newIntent(mActivity, bingMessage));
    }

    @Override
    public void showChatPostMessage(ChatPostMessage chatPostMessage) {
        onPostMessageClick(chatPostMessage);
    }

    @Override
    public void playAudioMessage(MultipartChatMessage audioChatMessage) {
        startActivity(MultiPartDetailActivity.newIntent(mActivity, audioChatMessage));
    }

    /**
     * The more panel's red envelope: with a pay password set the envelope screen opens for this
     * chat, else the user binds a mobile and sets one first.
     */
    void giveRedEnvelope() {
        WalletTasks.checkPayPasswordSet(new WalletTasks.WalletStateCallback() {
            // Set by onLoading and dismissed when the result comes; it stays null if onLoading
            // never ran.
            LoadingController loadingController = null;

            @Override
            public void onPaySettingResult(boolean isSet) {
                if (null != loadingController) {
                    loadingController.dismiss();
                }
                // The loading view is dismissed even when the fragment is gone; only the
                // navigation is skipped.
                if (!isAdded()) {
                    return;
                }
                if (isSet) {
                    SourceInfo sourceInfo = new SourceInfo();
                    // Discussions pay into the discussion; every other session type pays a user.
                    sourceInfo.mType = SessionType.Discussion == session.type ? ChatTargetType.DISCUSSION : ChatTargetType.USER;
                    sourceInfo.mSourceId = identifier;
                    sourceInfo.mDomainId = session.mDomainId;
                    startActivity(GiveRedEnvelopeActivity.newIntent(mActivity, sourceInfo));
                } else {
                    startActivity(WalletBindMobileActivity.newIntent(mActivity, WalletBindMobileActivity.ActionType.BIND));
                }
            }

            @Override
            public void onLoading() {
                loadingController = new LoadingController(mActivity);
                loadingController.show();
            }
        });
    }

    @Override
    public void openRedEnvelope(RedEnvelopeMessage redEnvelopeMessage) {
        RedEnvelopeHelper.openRedEnvelope(this, redEnvelopeMessage);
    }

    @Override
    public void onChatTargetSelected(ChatTarget chatTarget) {
        // The target passed in is not used; the call flow starts from the current chat.
        onVoipClick(voipView);
    }

    @Override
    public void onTargetSelected(ShowListItem showListItem) {
        startDiscussionMeeting(showListItem);
    }

    @Override
    public void showTranslateResult(TextChatMessage textChatMessage, String result) {
        // An empty result clears the translating flag and shows a failure toast; otherwise the
        // translation is saved on the message.
        if (StringUtils.isEmpty(result)) {
            TextTranslateHelper.setTranslating(textChatMessage, false);
            toast(R.string.text_translate_failed);
        } else {
            TextTranslateHelper.saveTranslation(textChatMessage, result);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateUserAvatar(String userId, String avatar) {
        // Only the one-to-one partner's avatar updates the session; the rows redraw for anyone.
        if (null != session && userId.equals(session.identifier)) {
            session.avatar = avatar;
            ChatDataStore.getInstance().updateSession(session);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateUserName(String userId, String name) {
        if (null != session && userId.equals(session.identifier)) {
            // A new partner name also refreshes the title.
            session.name = name;
            ChatDataStore.getInstance().updateSession(session);
            showTitle();
        }
        adapter.notifyDataSetChanged();
    }

    // ---- long press menu ----

    private void onMessageLongClick(PostMessage message) {
        hideAllPanels();
        // Receipt info is loaded first; the menu opens from its callback.
        MessageDetailLoader.getInstance().loadMessageDetail(message.deliveryId, identifier, MessageListener.create(this, message));
    }

    void showMessageOptions(PostMessage message, ReceiptInfo receiptInfo) {
        // The receipt info arrives asynchronously, so a detached fragment shows no menu.
        if (!isAdded()) {
            return;
        }
        // The label strings are loaded before building the menu.
        ChatMessageMenu.loadStrings();
        String[] items = ChatMessageMenu.getMessageMenu(mActivity, message, receiptInfo);
        AttachPopDialog dialog = new AttachPopDialog();
        Bundle args = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        args.putStringArrayList(AttachPopDialog.DATA_ITEMS_LIST, list);
        dialog.setArguments(args);
        // a file's menu answers through onMessageTextSubmitted (it can go to the cloud disk)
        dialog.setCallback(message instanceof FileChatMessage && null == receiptInfo ? MessageTextListener.create(this, message)
                : PostMessageCallback.create(this, message, receiptInfo));
        dialog.show(getChildFragmentManager(), "MESSAGE_MENU");
    }

    void handleAction(PostMessage message, ReceiptInfo receiptInfo, String action) {
        // A dismissed menu gives no action.
        if (null == action) {
            return;
        }
        // Matches the chosen label. Type-specific actions also check the message type, so a label
        // on the wrong type does nothing, as does any label not listed.
        if (action.equals(ChatMessageMenu.copyLabel)) {
            copyText(message);
        } else if (action.equals(ChatMessageMenu.forwardLabel)) {
            // Forwards one message through the same copy-and-picker path as a multi-forward,
            // without text.
            continueForward(CollectionUtils.toList(message), null, null);
        } else if (action.equals(ChatMessageMenu.undoLabel)) {
            confirmUndo(message);
        } else if (action.equals(ChatMessageMenu.deleteLabel)) {
            deleteMessages(CollectionUtils.toList(message));
        } else if (action.equals(ChatMessageMenu.moreLabel)) {
            startSelectMode(message);
        } else if (action.equals(ChatMessageMenu.textTranslateLabel) && message instanceof TextChatMessage) {
            translate((TextChatMessage) message);
        } else if (action.equals(ChatMessageMenu.showOriginalLabel) && message instanceof TextChatMessage) {
            TextTranslateHelper.setTranslateVisible((TextChatMessage) message, false);
            adapter.notifyDataSetChanged();
        } else if (action.equals(ChatMessageMenu.voiceTranslateLabel) && message instanceof VoiceMessage) {
            startActivity(MsgContentDetailActivity.newIntent(mActivity, message));
        } else if (action.equals(ChatMessageMenu.voiceSpeakerLabel) || action.equals(ChatMessageMenu.voicePhoneLabel)) {
            // Both labels set the voice output; the speaker label turns speaker mode on and the
            // phone label turns it off.
            VoiceModeHelper.setSpeakerMode(mActivity, action.equals(ChatMessageMenu.voiceSpeakerLabel));
        } else if (action.equals(ChatMessageMenu.readLabel) || action.equals(ChatMessageMenu.unreadLabel)
                || action.equals(ChatMessageMenu.checkUnreadLabel)) {
            showReadList(message, receiptInfo);
        } else if (action.equals(ChatMessageMenu.saveToDropboxLabel) && message instanceof FileChatMessage) {
            Dropbox dropbox = Dropbox.convertFromMessage(mActivity, (FileChatMessage) message);
            startActivity(SaveToDropboxActivity.newIntent(mActivity, dropbox, true));
        }
    }

    private void copyText(PostMessage message) {
        // Text messages copy their displayed text; other messages copy their content text, and
        // null becomes "".
        String text = message instanceof TextChatMessage ? TextMessageHelper.getDisplayText((TextChatMessage) message) : message.getContentText();
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, null == text ? "" : text));
        toast(R.string.copy_success);
    }

    private void translate(TextChatMessage message) {
        // The row shows the translating state before the request goes out.
        TextTranslateHelper.setTranslating(message, true);
        adapter.notifyDataSetChanged();
        TranslateManager.getInstance().translate(mActivity, TextMessageHelper.getDisplayText(message), TranslateResultCallback.create(this, message));
    }

    private void showReadList(PostMessage message, ReceiptInfo receiptInfo) {
        String text;
        // With no receipt the message counts as unread; otherwise the reader's name is shown.
        if (null == receiptInfo) {
            text = getString(R.string.message_unread);
        } else {
            text = getString(R.string.message_read_by, UserManager.getInstance().getUserShowName(mActivity, receiptInfo.receiveFrom, session.mDomainId));
        }
        new CommonAlertDialog(mActivity, CommonAlertDialog.Style.SIMPLE)
                .setContentText(text)
                .hideLeftButton()
                .setNegativeListener(ResultNoOpCallback.getInstance())
                .show();
    }

    /**
     * An item of a file's menu (save to the cloud disk among them).
     */
    void onMessageTextSubmitted(PostMessage message, String text) {
        handleAction(message, null, text);
    }

    private void confirmUndo(final PostMessage message) {
        CommonAlertDialog dialog = new CommonAlertDialog(mActivity, CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.undo_message_confirm);
        // Confirming withdraws the message and closes the dialog.
        dialog.setPositiveListener(new DialogCallbacks.PositiveListener() {
            @Override
            public void onAction(DialogCallbacks dialogClick) {
                undoMessage(message);
                dismissDialog(dialogClick);
            }
        });
        // Any dismissal redraws the rows through onUndoConfirmed.
        dialog.setDismissListener(PostDismissListener.create(this, message));
        dialog.show();
    }

    void onUndoConfirmed(PostMessage message, DialogInterface dialog) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Withdraws a message I sent: the event goes to the other side, and here it shows as withdrawn.
     */
    private void undoMessage(PostMessage message) {
        User me = AtworkApplication.getLoginUser();
        // Builds the withdraw event for this chat, from me, naming the message's delivery id.
        EventPost event = EventPost.createFromItems(me, chatTarget, identifier, message.deliveryId,
                ChatType.User, session.type.getToType(), session.mDomainId, MessageBodyType.Event);
        event.mOrgId = session.orgId;
        // The message is marked UnDo and stored at once, then the event is sent out and saved to
        // the session.
        message.chatStatus = MessageStatus.UnDo;
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        ChatListManager.dispatch(session, event);
        ChatDataStore.getInstance().saveToSession(session, event);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAudioLongClick(MultipartChatMessage audioChatMessage) {
        onMessageLongClick(audioChatMessage);
    }

    @Override
    public void onBingLongClick(BingMessage bingMessage) {
        onMessageLongClick(bingMessage);
    }

    @Override
    public void onBusinessCardLongClick(BusinessCardChatMessage businessCardChatMessage) {
        onMessageLongClick(businessCardChatMessage);
    }

    @Override
    public void onChatPostLongClick(ChatPostMessage chatPostMessage) {
        onMessageLongClick(chatPostMessage);
    }

    @Override
    public void onChatTargetLongClick(ChatTarget chatTarget) {
        onMessageLongClick(chatTarget);
    }

    @Override
    public void onFileLongClick(FileChatMessage fileChatMessage) {
        onMessageLongClick(fileChatMessage);
    }

    @Override
    public void onImageLongClick(ImageChatMessage imageChatMessage) {
        onMessageLongClick(imageChatMessage);
    }

    @Override
    public void onPostDelete(PostMessage postMessage) {
        // Deletes at once, without the confirm that multi-delete asks for.
        deleteMessages(CollectionUtils.toList(postMessage));
    }

    @Override
    public void onPostLongClick(PostMessage postMessage) {
        onMessageLongClick(postMessage);
    }

    @Override
    public void onRedEnvelopeLongClick(RedEnvelopeMessage redEnvelopeMessage) {
        onMessageLongClick(redEnvelopeMessage);
    }

    @Override
    public void onTargetLongClick(ShowListItem showListItem) {
        // A long press on a target inserts a mention, which works only in discussions.
        onUserAvatarLongClick(showListItem.getId(), showListItem.getDomainId());
    }

    @Override
    public void onVoiceLongClick(VoiceMessage voiceMessage) {
        onMessageLongClick(voiceMessage);
    }

    // ---- links typed ----

    /**
     * The link card the server made of the link typed is sent as a link message.
     */
    void handleShareLink(ChatMessage shareChatMessage) {
        // The preview closes before the card is sent.
        linkTranslatingView.hide();
        User me = AtworkApplication.getLoginUser();
        // Wraps the server's link card as a Share message with a Link body, sent by me.
        BusinessCardChatMessage message = BusinessCardChatMessage.create(shareChatMessage,
                null == me ? null : me.mUserId, null == me ? null : me.mDomainId,
                null == me ? null : me.getShowName(), null == me ? null : me.mAvatar, ChatType.User,
                MessageBodyType.Share, BusinessCardChatMessage.ChatBodyType.Link);
        // The sender name and avatar are the ones create stored on the message.
        message.prepareToSend(AtworkApplication.appContext, message.from, identifier, session.mDomainId, ChatType.User,
                session.type.getToType(), MessageBodyType.Share, session.orgId, chatTarget, message.mMyName, message.mMyAvatar);
        message.mFromDomain = null == me ? null : me.mDomainId;
        sendPostMessage(message);
    }

    void showLoadingDialog() {
        // Built on first use with both buttons hidden.
        if (null == loadingDialog) {
            loadingDialog = new CommonAlertDialog(mActivity, CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.loading)
                    .hideLeftButton()
                    .hideRightButton();
        }
        loadingDialog.show();
    }

    void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    void onWatermarkSettingsResult(Object result) {
        // Only a Boolean counts. True shows and renders the watermark; false hides it.
        if (result instanceof Boolean && isAdded()) {
            View watermark = getView().findViewById(R.id.v_watermark_bg);
            if (null != watermark) {
                watermark.setVisibility((Boolean) result ? View.VISIBLE : View.GONE);
                if ((Boolean) result) {
                    WatermarkRenderer.render(mActivity, watermark);
                }
            }
        }
    }

    void addEmergencyMessages(List list) {
        // Emergency messages merge like any new messages, with the same duplicate check.
        onNewMessagesLoaded(list, list);
    }

    void onSendCardConfirmed(List items, DialogCallbacks dialog) {
        dismissDialog(dialog);
        shareMessages(items);
    }

    @Override
    public void onEventReceived(EventPost eventPost) {
        if (!isAdded()) {
            return;
        }
        for (PostMessage message : messageList) {
            // Every shown message the event names is marked withdrawn.
            if (eventPost.containsEnvId(message.deliveryId)) {
                message.chatStatus = MessageStatus.UnDo;
            }
        }
        adapter.notifyDataSetChanged();
    }

    // ---- voice recording ----

    private void startRecording() {
        if (null == recordDialog) {
            recordDialog = new RecordDialogFragment();
        }
        // A dialog still showing from the last recording is dismissed before it is shown again.
        if (recordDialog.isAdded()) {
            recordDialog.dismiss();
        }
        recordDialog.show(getChildFragmentManager(), "RECORD");
        // Any playback stops before recording starts.
        VoiceRecordPlayer.stopPlaying();
        voiceRecorder = new VoiceRecordPlayer();
        voiceRecorder.setRecordCallback(new VoiceRecordPlayer.RecordCallback() {
            @Override
            public void onSilenceDetected() {
                // Silence stops sampling here; the dialog and its cleanup run on the UI thread.
                voiceRecorder.cancelSampling();
                mActivity.runOnUiThread(RecordSilentRunnable.create(actions));
            }

            @Override
            public void onRecordTooShort() {
                // Too short only changes the dialog status.
                recordDialog.setRecordStatus(RecordDialogFragment.RecordStatus.TOO_SHORT);
            }

            @Override
            public void onRecordFinished(String msgId, int duration) {
                // The finished recording becomes a voice message, with the burn mode at that
                // moment, and is handed to VoicePoster on the UI thread.
                mActivity.runOnUiThread(PostVoiceMessageRunnable.create(new VoicePoster(), VoiceMessage.createVoice(mActivity, msgId, duration,
                        AtworkApplication.getLoginUser(), identifier, ChatType.User, session.type.getToType(), session.mDomainId,
                        MessageBodyType.Voice, session.orgId, chatTarget, BurnModeHelper.isBurnMode(), 10, -1L)));
            }

            @Override
            public void timeout() {
                mActivity.runOnUiThread(RecordTimeoutRunnable.create(actions));
            }
        });
        voiceRecorder.startRecording();
    }

    /**
     * Sends a voice message recorded here once its file is uploaded.
     */
    private class VoicePoster implements MessagePoster {
        @Override
        public void postMessage(VoiceMessage message) {
            sendVoice(message);
        }
    }

    private void stopRecording() {
        // Stopping finishes the recording; the finished callback then sends it.
        if (null != voiceRecorder) {
            voiceRecorder.stopRecording();
        }
        if (null != recordDialog && recordDialog.isAdded()) {
            recordDialog.dismiss();
        }
    }

    private void discardRecording() {
        if (null != voiceRecorder) {
            // Discarding drops the file and stops sampling, so no finished callback sends it.
            voiceRecorder.discardRecording();
            voiceRecorder.cancelSampling();
        }
        if (null != recordDialog && recordDialog.isAdded()) {
            recordDialog.dismiss();
        }
    }

    /**
     * Adds a message being uploaded to the list (its row shows the progress).
     */
    void showSending(PostMessage message) {
        // Added once by deliveryId, then the list scrolls to it.
        if (null == findMessage(message.deliveryId)) {
            messageList.add(message);
        }
        adapter.notifyDataSetChanged();
        scrollListDown();
    }

    /**
     * The logged-in user as the sender of media messages.
     */
    private ShowListItem me() {
        User me = AtworkApplication.getLoginUser();
        // Without a loaded user, a bare User with only the login id and domain stands in as
        // sender.
        if (null == me) {
            me = new User();
            me.mUserId = AccountManager.getInstance().getLoginUserId(mActivity);
            me.mDomainId = AccountManager.getInstance().getLoginUserDomainId(mActivity);
        }
        return me;
    }

    /**
     * Stores the media message in the chat and uploads its file; the upload callback sends it.
     */
    private void startUpload(PostMessage message, UploadManager.UploadCallback callback, String type, String path) {
        // Stored first, then shown. The upload callback is registered before the upload starts, so
        // no progress is missed.
        ChatListManager.storeMessage(session, message);
        showSending(message);
        UploadManager.addCallback(callback);
        new UploadManager(AtworkApplication.appContext).uploadFile(AtworkApplication.appContext, type, message.deliveryId, path, false, null);
    }

    void sendVoice(VoiceMessage message) {
        // The voice file is read from the AMR path keyed by the message's deliveryId.
        startUpload(message, new VoiceMessageUploadCallback(session, message), UploadManager.TYPE_FILE,
                VoiceMessage.getAmrPath(AtworkApplication.appContext, message.deliveryId));
    }

    void sendImage(String path, boolean fullMode) {
        // A missing path or anything but an existing file is ignored.
        if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
            return;
        }
        // The file counts as a GIF by its extension, whatever its case.
        boolean gif = path.toLowerCase().endsWith(".gif");
        Bitmap bitmap = BitmapUtils.decodeBitmap(path);
        // If the image cannot be decoded, the thumbnail is an empty array.
        byte[] thumbnail = null == bitmap ? new byte[0] : BitmapUtils.bitmapToJpegBytes(bitmap, 30 * 1024);
        ImageChatMessage message = ImageChatMessage.newOutgoingMessage(AtworkApplication.appContext, thumbnail, me(), identifier,
                session.type.getToType(), session.mDomainId, gif, MessageBodyType.Image, session.orgId, chatTarget,
                BurnModeHelper.isBurnMode(), 10, -1L, null);
        message.filePath = path;
        if (null != bitmap) {
            // Width and height are set only when decoding worked; the size is always read from the
            // file.
            message.info.width = bitmap.getWidth();
            message.info.height = bitmap.getHeight();
        }
        message.info.size = new File(path).length();
        // Full mode keeps the original path as the full image.
        if (fullMode) {
            message.fullImgPath = path;
        }
        // Images that need compressing upload as images; others upload as plain files.
        startUpload(message, new ImageMessageUploadCallback(session, message),
                message.needsCompress() ? UploadManager.TYPE_IMAGE : UploadManager.TYPE_FILE, path);
    }

    void sendFile(FileItem fileItem) {
        FileChatMessage message = FileChatMessage.newOutgoingMessage(fileItem, me(), identifier, ChatType.User,
                session.type.getToType(), session.mDomainId, MessageBodyType.File, session.orgId, chatTarget, -1L, null);
        startUpload(message, new FileMessageUploadCallback(session, message), UploadManager.TYPE_FILE, fileItem.filePath);
    }

    void onVideoRecorded(boolean success, String path) {
        // A failed or empty recording, or a detached fragment, sends nothing.
        if (!success || StringUtils.isEmpty(path) || !isAdded()) {
            return;
        }
        ChatPostMessage message = new ChatPostMessage();
        // me() returns a User in both branches, so the cast holds.
        User sender = (User) me();
        message.prepareToSend(AtworkApplication.appContext, sender.mUserId, identifier, session.mDomainId, ChatType.User,
                session.type.getToType(), MessageBodyType.Video, session.orgId, chatTarget, sender.getShowName(), sender.mAvatar);
        message.mFromDomain = sender.mDomainId;
        message.filePath = path;
        message.fileStatus = FileStatus.SENDING;
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        // The first frame becomes the thumbnail, or an empty array if none could be made.
        message.thumbnails = null == frame ? new byte[0] : BitmapUtils.bitmapToJpegBytes(frame, 30 * 1024);
        startUpload(message, new MicroVideoUploadCallback(session, message), UploadManager.TYPE_FILE, path);
    }

    // ---- results ----

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result ends here. A cancelled mention pick still resets the input state set
        // before the picker opened.
        if (android.app.Activity.RESULT_OK != resultCode) {
            if (REQUEST_AT_MEMBER == requestCode) {
                inputView.resetInputState();
            }
            return;
        }
        if (REQUEST_IMAGE == requestCode) {
            // Each chosen image is sent separately, all with the same full-mode choice.
            List<ImageFile> images = (List<ImageFile>) data.getSerializableExtra("GET_IMAGE_LIST_FLAG");
            boolean fullMode = data.getBooleanExtra("DATA_SELECT_FULL_MODE", false);
            if (null != images) {
                for (ImageFile image : images) {
                    sendImage(image.imagePath, fullMode);
                }
            }
        } else if (REQUEST_CAMERA == requestCode) {
            if (!StringUtils.isEmpty(cameraImagePath)) {
                sendImage(cameraImagePath, false);
            }
        } else if (REQUEST_FILE == requestCode) {
            List<FileItem> files = (List<FileItem>) data.getSerializableExtra("GET_FILE_LIST_FLAG");
            if (null != files) {
                for (FileItem file : files) {
                    sendFile(file);
                }
            }
        } else if (REQUEST_DROPBOX == requestCode) {
            List<PostMessage> messages = (List<PostMessage>) data.getSerializableExtra("KEY_INTENT_SELECT_DROPBOX_SEND");
            if (null != messages) {
                shareMessages(messages);
                // The static selection is cleared after sending, so the next pick starts empty.
                DropboxBaseActivity.selectedFiles.clear();
            }
        } else if (REQUEST_AT_MEMBER == requestCode) {
            List<ShowListItem> picked = UserSelectActivity.SelectedItemsHolder.getSelectedItems();
            if (null != picked) {
                // Each picked member is inserted as a mention.
                for (ShowListItem item : picked) {
                    UserHandleInfo user = new UserHandleInfo();
                    user.mUserId = item.getId();
                    user.mDomainId = item.getDomainId();
                    user.mShowName = item.getTitle();
                    insertMention(user);
                }
            }
            inputView.resetInputState();
        }
    }

    ChatSession getSession() {
        return session;
    }

    @Nullable
    ShowListItem getChatTarget() {
        return chatTarget;
    }

    // ---- inner parts ----

    /**
     * The chat input's requests.
     */
    private class InputListener implements ChatDetailInputListener {
        @Override
        public void hideKeyboard() {
            KeyboardUtil.hideKeyboard(mActivity, inputView.getEmojiIconEditText());
            emojiconView.setVisibility(View.GONE);
            // Hides the keyboard and emoji panel and toggles the more panel.
            chatMoreView.setVisibility(chatMoreView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        @Override
        public void scrollToBottom() {
            // Hides the keyboard and the more panel, shows the emoji panel and scrolls to the
            // bottom.
            KeyboardUtil.hideKeyboard(mActivity, inputView.getEmojiIconEditText());
            chatMoreView.setVisibility(View.GONE);
            emojiconView.setVisibility(View.VISIBLE);
            scrollListDown();
        }

        @Override
        public void refreshList() {
            hideAllPanels();
        }

        @Override
        public void clearInput() {
            // Discards the current recording.
            discardRecording();
        }

        @Override
        public void showLoading() {
            // Starts a recording.
            startRecording();
        }

        @Override
        public void onVoiceRecordEnd() {
            // The follow-up runs through the handler 200 ms later.
            handler.postDelayed(ChatDetailActionRunnable.create(actions), 200);
        }

        @Override
        public void onStart() {
            if (null != recordDialog) {
                // Switches the recording dialog to its cancel state; onRecordResume switches it
                // back to recording.
                recordDialog.setRecordStatus(RecordDialogFragment.RecordStatus.CANCEL);
            }
        }

        @Override
        public void onStop() {
            handler.postDelayed(RecordCancelledRunnable.create(actions), 200);
        }

        @Override
        public void notifyDataChanged() {
            mActivity.runOnUiThread(RecordStalledRunnable.create(actions));
        }

        @Override
        public void showTitle(String text) {
            // Sends the given text through sendText.
            sendText(text);
        }

        @Override
        public void onAtMemberClick() {
            if (SessionType.Discussion == session.type) {
                // the picked names replace the typed "@"
                inputView.replaceMode = true;
                startActivityForResult(UserSelectActivity.createSelectModeIntent(mActivity, UserSelectActivity.SelectMode.SELECT, false), REQUEST_AT_MEMBER);
            }
        }

        @Override
        public void onRecordResume() {
            if (null != recordDialog) {
                recordDialog.setRecordStatus(RecordDialogFragment.RecordStatus.RECORDING);
            }
        }

        @Override
        public void onResetInput() {
            hideAllPanels();
        }

        @Override
        public void onInputStateChanged() {
            // Flips burn mode, updates the input to match and redraws the rows.
            BurnModeHelper.toggleBurnMode();
            inputView.applyBurnMode(BurnModeHelper.isBurnMode());
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean isAtBottom() {
            // True only while a recording dialog exists and its record view is active.
            return null != recordDialog && recordDialog.isRecordViewActive();
        }

        @Override
        public void onRefresh() {
            // Clears the mentions and the all flag.
            atMembers.clear();
            atAll = false;
        }
    }

    /**
     * The link preview while typing.
     */
    private class LinkMatchListener implements MessageSender.SendCallback {
        /**
         * The preview goes from hidden to loading, then to the card or to a no-match view.
         */
        @Override
        public void onSendStart() {
            linkTranslatingView.hide();
        }

        @Override
        public void onSendPrepared() {
            linkTranslatingView.showLoading();
        }

        @Override
        public void onSendSuccess(ChatMessage message) {
            linkTranslatingView.showArticle(message);
        }

        @Override
        public void onSendFailure() {
            linkTranslatingView.showNotMatch();
        }
    }

    /**
     * The more panel: pictures, camera, micro video, files, cards, calls.
     */
    private class MorePanelListener implements ChatMoreView.ChatMoreViewListener {
        @Override
        public void onImageClick() {
            Intent intent = ImageSelectActivity.createIntent(AtworkApplication.appContext);
            // The picker is opened with full-mode selection allowed.
            intent.putExtra("DATA_OPEN_FULL_MODE_SELECT", true);
            startActivityForResult(intent, REQUEST_IMAGE);
        }

        @Override
        public void onCameraClick() {
            // The photo's path is kept until the camera result returns.
            cameraImagePath = CameraUtil.takePhoto(ChatDetailFragment.this, REQUEST_CAMERA);
        }

        @Override
        public void onFileClick() {
            startActivityForResult(FileSelectActivity.newIntent(AtworkApplication.appContext, FileSelectActivity.FileSelectMode.SEND, false), REQUEST_FILE);
        }

        @Override
        public void onContactClick() {
            Intent intent = UserSelectActivity.createSendMessagesIntent(mActivity, UserSelectActivity.SendMode.SEND_CARD, false);
            startActivity(intent);
        }

        @Override
        public void onLocationClick() {
            toast(R.string.not_support_location);
        }

        @Override
        public void onVideoClick() {
            MicroVideoRecordingDialog dialog = new MicroVideoRecordingDialog();
            dialog.setOnVideoRecordedListener(ChatDetailFragment.this::onVideoRecorded);
            dialog.show(getChildFragmentManager(), "MICRO_VIDEO");
        }

        @Override
        public void onVoiceCallClick() {
            onVoipClick(voipView);
        }

        @Override
        public void onDropboxClick() {
            Dropbox dropbox = new Dropbox();
            // The cloud disk opens as my own user disk in send mode.
            dropbox.mDomainId = AppConfig.DOMAIN_ID;
            dropbox.mSourceId = AccountManager.getInstance().getLoginUserId(mActivity);
            dropbox.sourceType = Dropbox.SourceType.User;
            startActivityForResult(SaveToDropboxActivity.newIntent(mActivity, dropbox, DropboxBaseActivity.Mode.Send, false), REQUEST_DROPBOX);
        }

        @Override
        public void onCollectClick() {
            hideAllPanels();
        }

        @Override
        public void onSettingsClick() {
            onChatInfoClick(infoView);
        }
    }

    /**
     * The local broadcasts the chat follows: redraws, closing, voice playing, removed and
     * withdrawn messages, and the history loaded from the server (roaming).
     */
    class ChatDetailActions extends BroadcastReceiver {

        /**
         * Roaming arrives on its own action, so it gets a separate receiver.
         */
        private final ChatDetailActionsInner roaming = new ChatDetailActionsInner();

        void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ChatHelper.ACTION_REFRESH_MESSAGE_LIST);
            filter.addAction(ChatHelper.ACTION_FINISH_CHAT);
            filter.addAction(ChatHelper.ACTION_VOICE_PLAY_END);
            filter.addAction("REMOVE_MESSAGE_SUCCESSFULLY");
            filter.addAction("UNDO_MESSAGE_SEND_SUCCESSFULLY");
            // Local broadcasts stay in this process and arrive on the main thread.
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(this, filter);
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(roaming, new IntentFilter("ROMAING_MESSAGE_RECEIVED"));
        }

        void unregister() {
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(this);
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(roaming);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A refresh or a confirmed withdrawal reloads the list.
            if (ChatHelper.ACTION_REFRESH_MESSAGE_LIST.equals(action) || "UNDO_MESSAGE_SEND_SUCCESSFULLY".equals(action)) {
                handler.post(ChatReloadRunnable.create(ChatDetailFragment.this));
            } else if (ChatHelper.ACTION_FINISH_CHAT.equals(action)) {
                // Only a close request naming this chat closes the screen.
                if (identifier.equals(intent.getStringExtra(ChatHelper.DATA_CHAT_IDENTIFIER))) {
                    finish();
                }
            } else if (ChatHelper.ACTION_VOICE_PLAY_END.equals(action)) {
                handler.post(RefreshChatRunnable.create(ChatDetailFragment.this));
            } else if ("REMOVE_MESSAGE_SUCCESSFULLY".equals(action)) {
                List<String> ids = intent.getStringArrayListExtra("DATA_MSG_ID_LIST");
                if (null != ids) {
                    List<PostMessage> removed = new ArrayList<>();
                    // Ids not shown are ignored; the rest are removed from the list, then the list
                    // reloads from the store.
                    for (String id : ids) {
                        PostMessage message = findMessage(id);
                        if (null != message) {
                            removed.add(message);
                        }
                    }
                    messageList.removeAll(removed);
                    handler.post(RefreshAllRunnable.create(ChatDetailFragment.this));
                }
            }
        }

        /**
         * The voice button was released: the recording is sent.
         */
        void onRecordReleased() {
            stopRecording();
        }

        /**
         * Released above the button: the recording is discarded.
         */
        void onRecordCancelled() {
            discardRecording();
        }

        /**
         * The finger stood still too long: the recording is discarded.
         */
        void onRecordStalled() {
            discardRecording();
        }

        /**
         * The recording reached its time limit.
         */
        void onRecordTimeout() {
            // The dialog closes and a toast reports the time limit.
            if (null != recordDialog && recordDialog.isAdded()) {
                recordDialog.dismiss();
            }
            toast(R.string.recored_timeout);
        }

        /**
         * Only silence was recorded: most likely the microphone is not allowed.
         */
        void onRecordSilent() {
            // The recording is discarded and an alert names the app to check.
            discardRecording();
            new CommonAlertDialog(mActivity, CommonAlertDialog.Style.SIMPLE)
                    .setContentText(getString(R.string.tip_record_fail_no_auth, getString(R.string.app_name)))
                    .hideRightButton()
                    .setLeftButtonTextRes(R.string.i_known)
                    .show();
        }

        /**
         * The history of this chat loaded from the server (ChatInfoFragment's roaming).
         */
        class ChatDetailActionsInner extends BroadcastReceiver {

            /**
             * Replaced by each broadcast.
             */
            private List<PostMessage> received = new ArrayList<>();

            @Override
            public void onReceive(Context context, Intent intent) {
                Serializable extra = intent.getSerializableExtra(DATA_ROAMING_MESSAGES);
                if (!(extra instanceof List)) {
                    return;
                }
                // Copied, so later changes to the extra's list do not reach it.
                received = new ArrayList<>((List<PostMessage>) extra);
                handler.post(ChatDetailNestedRunnable.create(this));
            }

            void runNested() {
                if (!isAdded()) {
                    return;
                }
                // If the merge added nothing, the nothing-new step hides the loading dialog.
                int before = messageList.size();
                onNewMessagesLoaded(received, received);
                if (messageList.size() == before) {
                    handler.post(RoamingNothingNewRunnable.create(this));
                } else if (!received.isEmpty()) {
                    // Otherwise the list scrolls to the earliest message received. Collections.min
                    // needs PostMessage to be comparable, and if that message was filtered out,
                    // indexOf gives -1, which scrollToPosition ignores.
                    handler.post(ChatDetailIndexedRunnable.create(this, identifier, messageList.indexOf(Collections.min(received))));
                }
            }

            /**
             * Nothing new came.
             */
            void onNothingNewLoaded() {
                hideLoading();
            }

            void processIndexed(String chatId, int index) {
                // Scrolls only if the chat id still matches; loading is hidden in both cases.
                if (identifier.equals(chatId)) {
                    scrollToPosition(index);
                }
                hideLoading();
            }
        }
    }

    /**
     * Loads who the chat is with.
     */
    class ChatDetailTask {

        void execute() {
            ResultCallback<ShowListItem> callback = ShowListItemTaskConsumer.create(this);
            // Discussions, users and apps each load their own way. Any other session type loads
            // nothing, so chatTarget stays null.
            if (SessionType.Discussion == session.type) {
                DiscussionManager.getInstance().fetchDiscussion(mActivity, identifier, new DiscussionApi.DiscussionGetCallback() {
                    @Override
                    public void onSuccess(@NonNull Discussion discussion) {
                        callback.onResult(discussion);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            } else if (SessionType.User == session.type) {
                new ChatUserTask().load(callback);
            } else if (session.type.isApp()) {
                AppManager.getInstance().loadAppDetail(mActivity, identifier, session.orgId, new AppManager.OnAppLoadedCallback() {
                    @Override
                    public void onAppLoaded(@NonNull com.selnotro.atwork.infrastructure.model.app.App app) {
                        callback.onResult(app);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            }
        }

        void handleListItem(ShowListItem item) {
            // Only a non-null item on an attached fragment is passed on.
            if (isAdded() && null != item) {
                ShowListItemConsumer.create(ChatDetailFragment.this).onResult(item);
            }
        }
    }

    /**
     * Loads the user of a chat with a user.
     */
    class ChatUserTask {

        private ResultCallback<ShowListItem> callback;

        void load(ResultCallback<ShowListItem> callback) {
            this.callback = callback;
            // The local user is used when known, and no network call is made.
            User local = UserManager.getInstance().getUserByIdLocal(identifier);
            if (null != local) {
                applyUserList(local, Collections.singletonList(local));
                return;
            }
            UserManager.getInstance().queryUserInfo(mActivity, identifier, session.mDomainId, new com.selnotro.atwork.api.sdk.user.UserService.UserInfoCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    ChatUserListCallback.create(ChatUserTask.this, user).onUsersLoaded(Collections.singletonList(user));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        }

        void applyUserList(User user, List users) {
            // Only the user is passed on; the list is not read.
            if (null != callback && null != user) {
                callback.onResult(user);
            }
        }
    }

    /**
     * Brings the chat in step with the server: messages kept there after the newest shown (sent
     * from other devices or while this one was away) are stored and shown.
     */
    class ChatDetailSyncTask {

        private List<PostMessage> loaded = new ArrayList<>();

        /**
         * Asks the server, off the main thread.
         */
        private long cursor = -1;

        void start() {
            // The sync starts after the newest message shown, or from -1 when the list is empty.
            cursor = messageList.isEmpty() ? -1 : messageList.get(messageList.size() - 1).deliveryTime;
            // The server call runs on a pool thread, off the main thread.
            ThreadPool.getExecutor().execute(SyncFirstTaskRunnable.create(this));
        }

        void runFirstTask() {
            // Discussions, apps and users each map to their own chat type.
            ChatType chatType = SessionType.Discussion == session.type ? ChatType.Discussion
                    : (session.type.isApp() ? ChatType.App : ChatType.User);
            MessageBatch batch = MessageApi.loadMessageBatch(AtworkApplication.appContext, "", null, "first_in", cursor, -1,
                    session.mDomainId, chatType, identifier, PAGE_SIZE);
            List<PostMessage> messages = new ArrayList<>();
            // Messages are kept only when the batch reports hasMore; a batch without that flag
            // adds nothing.
            if (batch.hasMore && null != batch.messages) {
                for (Object message : batch.messages) {
                    if (message instanceof PostMessage) {
                        messages.add((PostMessage) message);
                    }
                }
            }
            MessageHelper.prepareMessages(messages);
            for (PostMessage message : messages) {
                // Each message is stored unless its deliveryId is already stored.
                if (null == BaseMessageStore.getInstance().queryMessage(AtworkApplication.appContext, identifier, message.deliveryId)) {
                    BaseMessageStore.getInstance().insertMessage(AtworkApplication.appContext, identifier, message);
                }
            }
            loaded = messages;
            // The results go back to the main thread before any view work.
            handler.post(SyncSecondTaskRunnable.create(this));
        }

        /**
         * Shows what the server had.
         */
        void runSecondTask() {
            // An empty result changes nothing.
            if (!loaded.isEmpty()) {
                handler.post(ChatDetailDeepRunnable.create(new SyncCallback().new ChatDetailNestedTask()));
            }
        }

        class SyncCallback {

            class ChatDetailNestedTask {

                void runDeep() {
                    // Merges like any new messages, then posts the session check.
                    onNewMessagesLoaded(loaded, loaded);
                    handler.post(NestedTaskRunnable.create(this));
                }

                /**
                 * The newest message shown may be the session's last one now.
                 */
                void runTask() {
                    if (!messageList.isEmpty()) {
                        PostMessage last = messageList.get(messageList.size() - 1);
                        // The newest row becomes the session's last message when the session has
                        // none or the row is newer.
                        if (null == session.lastMessageId || last.deliveryTime > session.lastTimestamp) {
                            ChatDataStore.getInstance().saveToSession(session, last);
                        }
                    }
                }
            }
        }
    }

    /**
     * The rows of the chat.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public PostMessage getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across changes.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // View types run from 0 to UNUSED_VIEW_TYPE, so the count is that value plus one.
            return ChatItemViewFactory.UNUSED_VIEW_TYPE + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int type = ChatItemViewFactory.getItemViewType(getItem(position));
            // Kinds the factory does not know (negative) share UNUSED_VIEW_TYPE.
            return type < 0 ? ChatItemViewFactory.UNUSED_VIEW_TYPE : type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostMessage message = getItem(position);
            View view = convertView;
            // A new view is made only when there is nothing to recycle; if the factory returns
            // null, a blank View takes the row.
            if (null == view) {
                view = ChatItemViewFactory.createItemView(mActivity, message, session);
                if (null == view) {
                    view = new View(mActivity);
                }
            }
            // Listeners are set on every bind, since recycled views come back here as well.
            if (view instanceof ChatItemLongClickable) {
                ((ChatItemLongClickable) view).setChatItemClickListener(ChatDetailFragment.this);
            }
            if (view instanceof ChatListView) {
                ((ChatListView) view).setChatItemLongClickListener(ChatDetailFragment.this);
            }
            if (view instanceof ChatItemForwardListener) {
                ((ChatItemForwardListener) view).setReSendListener(ChatDetailFragment.this);
            }
            // Binds the row's message to the view.
            if (view instanceof PostMessageListener) {
                ((PostMessageListener) view).onPostMessage(message);
            }
            if (view instanceof ChatFooterListener) {
                // Headers hide in select mode and show otherwise.
                if (ChatMode.SELECT == chatMode) {
                    ((ChatFooterListener) view).onHeaderHidden();
                } else {
                    ((ChatFooterListener) view).onHeaderShown();
                }
            }
            return view;
        }
    }
}
