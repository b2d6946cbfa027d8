package com.selnotro.atwork.modules.chat.receipt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.user.BaseUserModel;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import com.selnotro.atwork.manager.callback.ResultCallback;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.messaging.MessageTextHelper;
import com.selnotro.atwork.modules.chat.messaging.UndoMessageHelper;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.support.listener.DataClearListener;
import com.velbevan.cache.MessageListCache;
import com.velbevan.db.service.DbExecutors;
import com.velbevan.db.service.dao.ChatSessionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat sessions (conversations) in memory, kept in step with chat_session_ (ChatSessionDao):
 * the session list reads them, incoming and outgoing messages update them. The first access after
 * login loads them from the database. Changes are written on the database executor and announced
 * with MessageTextHelper.refreshSessionList.
 */
public class ChatDataStore {

    private static final String SP_SILENCE = "sp_chat_silence_";

    private static final String KEY_SILENCED = "silenced_sessions";

    private static final ChatDataStore INSTANCE = new ChatDataStore();

    /**
     * The sessions by identifier.
     */
    public final Map<String, ChatSession> sessionMap = new ConcurrentHashMap<>();

    private volatile boolean loaded = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ChatDataStore() {
        // a logout forgets the user's sessions, messages in memory and unsent messages
        AtworkApplication.addDataClearListener(new DataClearListener() {
            @Override
            public void onAppDataCleared() {
                clear();
                MessageListCache.getInstance().clear();
                PendingSendManager.getInstance().clear();
            }
        });
    }

    public static ChatDataStore getInstance() {
        return INSTANCE;
    }

    /**
     * Every session, hidden ones included, top first, then the newest first.
     */
    public List<ChatSession> getSessions() {
        ensureLoaded();
        List<ChatSession> sessions = new ArrayList<>(sessionMap.values());
        Collections.sort(sessions);
        return sessions;
    }

    /**
     * Replaces the sessions in memory, as loaded from the database or built.
     */
    public void setSessions(List<ChatSession> sessions) {
        sessionMap.clear();
        if (null != sessions) {
            for (ChatSession session : sessions) {
                if (null != session && null != session.identifier) {
                    sessionMap.put(session.identifier, session);
                }
            }
        }
        loaded = true;
    }

    /**
     * The session with this identifier, or null. A non-null orgId only matches a session of that
     * organization (or of none).
     */
    @Nullable
    public ChatSession getSession(String identifier, @Nullable String orgId) {
        if (null == identifier) {
            return null;
        }
        ensureLoaded();
        ChatSession session = sessionMap.get(identifier);
        if (null != session && null != orgId && null != session.orgId && !orgId.equals(session.orgId)) {
            return null;
        }
        return session;
    }

    /**
     * The session the builder describes, created when missing; its name, avatar, type, domain and
     * organization follow the builder. The session is stored.
     */
    public ChatSession enterSession(ChatItemBuilder builder) {
        ensureLoaded();
        ChatSession session = sessionMap.get(builder.mIdentifier);
        if (null == session) {
            session = new ChatSession();
            session.identifier = builder.mIdentifier;
            session.lastTimestamp = System.currentTimeMillis();
            // the org applications' session opens their screen (notification and session list)
            if (SystemPostFrom.FROM.equals(builder.mIdentifier)) {
                session.entryType = ChatSession.EntryType.To_ORG_APPLYING;
            }
        }
        if (null != builder.session) {
            session.type = builder.session;
        }
        if (!StringUtils.isEmpty(builder.mName)) {
            session.name = builder.mName;
        }
        if (!StringUtils.isEmpty(builder.mAvatar)) {
            session.avatar = builder.mAvatar;
        }
        if (!StringUtils.isEmpty(builder.mDomainId)) {
            session.mDomainId = builder.mDomainId;
        }
        if (!StringUtils.isEmpty(builder.mOrgId)) {
            session.orgId = builder.mOrgId;
        }
        if (null != builder.postMessage) {
            applyMessage(session, builder.postMessage);
        }
        sessionMap.put(session.identifier, session);
        persist(session);
        return session;
    }

    /**
     * Stores the session (adding it to memory when missing) and refreshes the session list.
     */
    public void updateSession(ChatSession session) {
        if (null == session || null == session.identifier) {
            return;
        }
        ensureLoaded();
        sessionMap.put(session.identifier, session);
        persist(session);
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Shows the message as the last one of its session, creating the session from the message when
     * there is none; unread adds it to the session's unread messages.
     */
    public void updateSession(PostMessage message, boolean unread) {
        ChatSession session = findOrCreateSession(message);
        applyMessage(session, message);
        if (unread && !session.unreadIds.contains(message.deliveryId)) {
            session.unreadIds.add(message.deliveryId);
        }
        persist(session);
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Stores a message made on this device (tips, notices) and shows it in its session; unread
     * counts it as unread there.
     */
    public void saveMessage(PostMessage message, boolean unread) {
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        updateSession(message, unread);
    }

    /**
     * Shows the message as the last one of the given session and stores the session.
     */
    public void saveToSession(ChatSession session, PostMessage message) {
        ensureLoaded();
        if (message instanceof EventPost) {
            // a withdrawn message only changes the session when it was the last one shown
            EventPost eventPost = (EventPost) message;
            if (null == session.lastMessageId || !eventPost.containsEnvId(session.lastMessageId)) {
                return;
            }
            session.lastMessageText = UndoMessageHelper.getUndoTip(AtworkApplication.appContext, eventPost);
            session.lastMessageShowType = ChatSession.SessionShowType.Text;
            session.unreadIds.removeAll(eventPost.mEnvIds);
        } else {
            applyMessage(session, message);
        }
        sessionMap.put(session.identifier, session);
        persist(session);
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Takes the session off the list and out of the database; with deleteMessages its messages go
     * as well.
     */
    public void removeSession(String identifier, boolean deleteMessages) {
        ensureLoaded();
        ChatSession session = sessionMap.remove(identifier);
        if (null == session) {
            session = new ChatSession();
            session.identifier = identifier;
        }
        ChatMessageService.getInstance().deleteSession(session);
        if (deleteMessages) {
            ChatMessageService.getInstance().deleteSessionMessagesAsync(identifier, true, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    MessageTextHelper.refreshSessionList();
                }
            });
        }
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Drops the session from memory only; the database keeps it.
     */
    public void remove(String identifier) {
        sessionMap.remove(identifier);
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Reads the session again from the database (it leaves memory when it is no longer stored).
     */
    public void refresh(final String identifier) {
        DbExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                ChatSession stored = null;
                for (ChatSession session : ChatSessionDao.getInstance().queryAllSessions()) {
                    if (identifier.equals(session.identifier)) {
                        stored = session;
                        break;
                    }
                }
                final ChatSession result = stored;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobileDispatcher.IxnodorThreadStart();
                        ChatSession current = sessionMap.get(identifier);
                        if (null == result) {
                            sessionMap.remove(identifier);
                        } else {
                            if (null != current) {
                                result.visible = current.visible;
                            }
                            sessionMap.put(identifier, result);
                        }
                        MessageTextHelper.refreshSessionList();
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                    }
                });
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    /**
     * Whether the chat of the session is open on screen; with remove the session also leaves the
     * list (its chat closed for good, as when its organization is left).
     */
    public void updateSessionState(String identifier, boolean visible, boolean remove) {
        ChatSession session = getSession(identifier, null);
        if (null != session) {
            session.visible = visible;
        }
        if (remove) {
            removeSession(identifier, false);
        }
    }

    /**
     * With visible false the session is hidden from the list until a new message brings it back.
     */
    public void setSessionVisible(String identifier, boolean visible) {
        if (visible) {
            refresh(identifier);
            return;
        }
        sessionMap.remove(identifier);
        DbExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                ChatSessionDao.getInstance().hide(identifier);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Puts the session on top of the list (1) or takes it off (0).
     */
    public void setTop(ChatSession session, int top) {
        session.top = top;
        updateSession(session);
    }

    /**
     * setTop for a session known only by its identifier; nothing happens when there is none.
     */
    public void setSessionTop(String identifier, int top) {
        ChatSession session = getSession(identifier, null);
        if (null != session) {
            setTop(session, top);
        }
    }

    /**
     * The session's messages have all been read.
     */
    public void markRead(ChatSession session) {
        if (null == session || session.unreadIds.isEmpty()) {
            return;
        }
        session.unreadIds.clear();
        updateSession(session);
    }

    /**
     * The messages were read elsewhere or removed: they no longer count as unread in the session.
     */
    public void removeMessages(String identifier, List<String> messageIds) {
        ChatSession session = getSession(identifier, null);
        if (null == session || null == messageIds) {
            return;
        }
        session.unreadIds.removeAll(messageIds);
        if (null != session.lastMessageId && messageIds.contains(session.lastMessageId)) {
            session.lastMessageText = "";
        }
        updateSession(session);
    }

    /**
     * The message could not be sent: a session showing it as its last message shows the failure.
     */
    public void updateReceiptStatus(String messageId) {
        for (ChatSession session : sessionMap.values()) {
            if (null != messageId && messageId.equals(session.lastMessageId)) {
                session.lastMessageStatus = MessageStatus.Not_Send;
                updateSession(session);
            }
        }
    }

    /**
     * Stores the history loaded from the server for the session (ChatInfoFragment's roaming).
     */
    public void saveRoamingMessages(String identifier, ChatType chatType, List<PostMessage> messages) {
        if (null == messages) {
            return;
        }
        for (PostMessage message : messages) {
            ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        }
        ChatSession session = getSession(identifier, null);
        if (null != session && !messages.isEmpty()) {
            PostMessage latest = Collections.max(messages);
            if (latest.deliveryTime > session.lastTimestamp) {
                applyMessage(session, latest);
                updateSession(session);
            }
        }
    }

    /**
     * Answers on the main thread whether the session's notifications are off (null when not
     * logged in).
     */
    public void querySessionSilence(String identifier, final ResultCallback<Boolean> callback) {
        final Boolean silenced = isLoggedIn() ? isSessionSilenced(identifier) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                callback.onResult(silenced);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    /**
     * The notifications of the session are off (kept per logged-in user).
     */
    public boolean isSessionSilenced(String identifier) {
        return getSilenced().contains(identifier);
    }

    public void setSessionSilenced(String identifier, boolean silenced) {
        Set<String> set = new HashSet<>(getSilenced());
        if (silenced) {
            set.add(identifier);
        } else {
            set.remove(identifier);
        }
        silencePrefs().edit().putStringSet(KEY_SILENCED, set).apply();
        MessageTextHelper.refreshSessionList();
    }

    /**
     * Opens what the session leads to: its chat, or the web page of a To_URL session.
     */
    public void openChatSession(Activity activity, ChatSession session) {
        if (ChatSession.EntryType.To_URL.equals(session.entryType) && !StringUtils.isEmpty(session.entryValue)) {
            markRead(session);
            WebViewControlAction action = WebViewControlAction.newAction()
                    .setUrl(session.entryValue)
                    .setTitle(session.name)
                    .setSessionId(session.identifier);
            activity.startActivity(WebViewActivity.createIntent(activity, action));
            return;
        }
        activity.startActivity(ChatDetailActivity.getIntent(activity, session.identifier));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * The sessions are forgotten (logout); the next access loads them again.
     */
    public void clear() {
        sessionMap.clear();
        loaded = false;
    }

    private ChatSession findOrCreateSession(PostMessage message) {
        ensureLoaded();
        BaseUserModel chatUser = UserInfoResolver.resolveChatUser(message);
        ChatSession session = sessionMap.get(chatUser.mUserId);
        if (null == session) {
            session = new ChatSession();
            session.identifier = chatUser.mUserId;
            session.mDomainId = chatUser.mDomainId;
            session.type = toSessionType(message);
            session.orgId = message.mOrgId;
            session.name = ChatType.Discussion.equals(message.mToType) ? message.mDisplayName
                    : (ChatSendType.RECEIVER.equals(message.chatSendType) ? message.mMyName : message.mDisplayName);
            session.avatar = ChatType.Discussion.equals(message.mToType) ? message.mDisplayAvatar
                    : (ChatSendType.RECEIVER.equals(message.chatSendType) ? message.mMyAvatar : message.mDisplayAvatar);
            sessionMap.put(session.identifier, session);
        }
        return session;
    }

    private static SessionType toSessionType(PostMessage message) {
        if (ChatType.Discussion.equals(message.mToType)) {
            return SessionType.Discussion;
        }
        if (ChatType.App.equals(message.mFromType) || ChatType.App.equals(message.mToType)) {
            return SessionType.Service;
        }
        if (ChatType.System.equals(message.mFromType)) {
            return SessionType.Notice;
        }
        return SessionType.User;
    }

    /**
     * The message becomes the session's last message.
     */
    private static void applyMessage(ChatSession session, PostMessage message) {
        if (message.deliveryTime < session.lastTimestamp && message.deliveryId != null && !message.deliveryId.equals(session.lastMessageId)
                && null != session.lastMessageId) {
            return;
        }
        session.lastMessageId = message.deliveryId;
        session.lastTimestamp = message.deliveryTime;
        session.lastMessageStatus = message.chatStatus;
        session.lastMessageText = getPreviewText(session, message);
        if (message instanceof TextChatMessage && ChatSendType.RECEIVER.equals(message.chatSendType)
                && ((TextChatMessage) message).isAtMe(AtworkApplication.appContext) && ReadStatus.Unread.equals(message.read)) {
            session.lastMessageShowType = ChatSession.SessionShowType.At;
        } else if (message.isEmergency() && !message.isEmergencyConfirmed()) {
            session.lastMessageShowType = ChatSession.SessionShowType.Emergency;
        } else if (PostMessage.MessageType.RED_ENVELOP.equals(message.getType())) {
            session.lastMessageShowType = ChatSession.SessionShowType.RedEnvelope;
        } else {
            session.lastMessageShowType = ChatSession.SessionShowType.Text;
        }
    }

    /**
     * The text shown under the session: in discussions prefixed with the sender's name.
     */
    private static String getPreviewText(ChatSession session, PostMessage message) {
        if (message.isUndo()) {
            return UndoMessageHelper.getUndoTip(AtworkApplication.appContext, message);
        }
        String text = message.shouldHideContent()
                ? AtworkApplication.getResourceString(R.string.burn_message_tip) : message.getPreviewText();
        if (SessionType.Discussion.equals(session.type) && ChatSendType.RECEIVER.equals(message.chatSendType)
                && !StringUtils.isEmpty(message.mMyName) && !message.isSystemStyle()) {
            return message.mMyName + ": " + text;
        }
        return text;
    }

    private void persist(final ChatSession session) {
        DbExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();
                ChatSessionDao.getInstance().saveSession(session);
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }

    private void ensureLoaded() {
        if (loaded || !isLoggedIn()) {
            return;
        }
        synchronized (this) {
            if (!loaded) {
                List<ChatSession> sessions = ChatSessionDao.getInstance().queryAllSessions();
                for (ChatSession session : sessions) {
                    // open on screen is not a stored state
                    session.visible = false;
                    if (!sessionMap.containsKey(session.identifier)) {
                        sessionMap.put(session.identifier, session);
                    }
                }
                loaded = true;
            }
        }
    }

    private static boolean isLoggedIn() {
        return AccountManager.getInstance().isLogin(AtworkApplication.appContext);
    }

    private Set<String> getSilenced() {
        Set<String> set = silencePrefs().getStringSet(KEY_SILENCED, null);
        return null == set ? Collections.<String>emptySet() : set;
    }

    private SharedPreferences silencePrefs() {
        Context context = AtworkApplication.appContext;
        return context.getSharedPreferences(SP_SILENCE + AccountManager.getInstance().getLoginUserId(context), Context.MODE_PRIVATE);
    }

    /**
     * Called by ReadStatusCallback with the answer of an asynchronous read-state query: the
     * session's unread messages were read (read true) elsewhere.
     */
    void updateReadStatus(String identifier, boolean markRead, Boolean result) {
        if (markRead && Boolean.TRUE.equals(result)) {
            markRead(getSession(identifier, null));
        }
    }
}
