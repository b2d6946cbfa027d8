package com.selnotro.atwork.modules.chat.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.message.MessageBatch;
import com.selnotro.atwork.api.sdk.service.MessageApi;
import com.selnotro.atwork.helper.ContactNoticeHandler;
import com.selnotro.atwork.helper.NotificationHelper;
import com.selnotro.atwork.helper.OrganizationManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReceiptInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.Envelope;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionPostBase;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.FriendPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.SystemPostFrom;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.money.message.TransferMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.ContactNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.NotifyPost;
import com.selnotro.atwork.infrastructure.newmessage.post.operation.BingOperationMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.MessageParser;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.modules.bing.fragment.BingDetailFragment;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.bing.util.BingMessageUtils;
import com.selnotro.atwork.modules.chat.builder.ChatItemBuilder;
import com.selnotro.atwork.modules.chat.listener.MessageReceiver;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageFactory;
import com.selnotro.atwork.modules.chat.messaging.UndoMessageHelper;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.receipt.PendingSendManager;
import com.selnotro.atwork.modules.chat.receipt.ReadAckManager;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.wallet.manager.RedEnvelopeChatSender;
import com.selnotro.atwork.services.ImSocketService;
import com.velbevan.cache.MessageListCache;
import com.velbevan.db.service.dao.BaseMessageStore;
import com.velbevan.db.service.dao.BaseReceiptStore;
import com.velbevan.db.service.DbExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat messages' way in and out: sending a message of a session (stored, shown in the session,
 * then dispatched to the IM socket), the socket's confirmations, and every message the socket
 * receives (stored, shown in its session, notified, handed to the open chat screens).
 */
public class ChatListManager {

    /**
     * Open chat screens: new messages.
     */
    private static final List<MessageReceiver> sReceivers = new CopyOnWriteArrayList<>();

    /**
     * Open chat screens: messages already shown that changed (sent, read by the receiver).
     */
    private static final List<MessageReceiver> sUpdateReceivers = new CopyOnWriteArrayList<>();

    /**
     * Receipts of burn-after-reading messages being read; sent when the reading ends.
     */
    private static final List<ReceiptMessage> sBurnReceipts = new CopyOnWriteArrayList<>();

    public static void registerReceiver(MessageReceiver receiver) {
        sReceivers.add(receiver);
    }

    public static void unregisterReceiver(MessageReceiver receiver) {
        sReceivers.remove(receiver);
    }

    public static void registerUpdateReceiver(MessageReceiver receiver) {
        sUpdateReceivers.add(receiver);
    }

    public static void unregisterUpdateReceiver(MessageReceiver receiver) {
        sUpdateReceivers.remove(receiver);
    }

    // ---- sending ----

    /**
     * Sends a prepared message (PostMessage.prepareToSend) in the session: it is stored, becomes
     * the session's last message and is dispatched.
     */
    public static void sendMessage(ChatSession session, PostMessage message) {
        storeMessage(session, message);
        MessageCallback.create(session).onMessageReceived(message);
    }

    /**
     * Keeps a message being sent in the session (stored, cached, shown as its last message) before
     * it is dispatched; media messages are dispatched once their file is uploaded.
     */
    public static void storeMessage(ChatSession session, PostMessage message) {
        if (ChatSendType.SENDER.equals(message.chatSendType) && !(message instanceof Envelope)) {
            // read here means read by the receiver, which its ack tells
            message.read = ReadStatus.Unread;
        }
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        MessageListCache.getInstance().addMessage(message);
        ChatDataStore.getInstance().saveToSession(session, message);
    }

    /**
     * Hands the message to the send dispatch (pending bookkeeping, status check, IM socket).
     */
    public static void dispatch(ChatSession session, ChatMessage2 message) {
        ChatMessageHandler.dispatch(session, message);
    }

    /**
     * The message changed (uploaded, re-sent, edited): it is stored again and redrawn.
     */
    public static void updateMessage(PostMessage message) {
        ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        ChatSession session = ChatDataStore.getInstance().getSession(UserInfoResolver.resolveChatUser(message).mUserId, null);
        if (null != session && null != message.deliveryId && message.deliveryId.equals(session.lastMessageId)) {
            ChatDataStore.getInstance().saveToSession(session, message);
        }
        notifyUpdated(message);
        ChatHelper.refreshMessageList();
    }

    /**
     * A message made on this device (a tip, a notice) was stored: an open chat of its session
     * shows it.
     */
    public static void showMessage(final PostMessage message) {
        // the open chat screens take it on the main thread (org notices are handled on the pool)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMessage(message);
                }
            });
            return;
        }
        notifyReceived(message);
        ChatHelper.refreshMessageList();
    }

    /**
     * The IM socket wrote the message: pending posts count as sent, acks and receipts are done.
     */
    public static void onMessageSent(ChatMessage2 message) {
        List<String> ids = Collections.singletonList(message.deliveryId);
        if (message instanceof AckPostMessage) {
            // the read messages wait under the ack post's own id: this acknowledges that id
            AckPostMessage written = new AckPostMessage();
            written.ackIds = new ArrayList<>(ids);
            ReadAckManager.getInstance().handleAck(written);
            ReadAckManager.getInstance().handleBingAck(written);
            return;
        }
        if (message instanceof ReceiptMessage) {
            sBurnReceipts.remove(message);
            OrgManager.getInstance().removeMessages(AtworkApplication.appContext, ids);
            return;
        }
        if (message instanceof BingMessage || ChatType.Bing.equals(message.mToType)) {
            PendingSendManager.getInstance().onMessagesSent(ids);
        } else {
            PendingSendManager.getInstance().onChatMessagesSent(ids);
        }
        PendingSendManager.getInstance().onUndoMessagesAck(ids);
        PendingSendManager.getInstance().onRemoveAck(ids);

        if (message instanceof PostMessage) {
            PostMessage postMessage = (PostMessage) message;
            ChatSession session = ChatDataStore.getInstance().getSession(UserInfoResolver.resolveChatUser(postMessage).mUserId, null);
            if (null != session && postMessage.deliveryId.equals(session.lastMessageId)) {
                session.lastMessageStatus = postMessage.chatStatus;
                ChatDataStore.getInstance().updateSession(session);
            }
            notifyUpdated(postMessage);
        }
        ChatHelper.refreshMessageList();
    }

    /**
     * A receipt (receipt_type: 1 = a burn-after-reading message was read) for the messages, to the
     * other side of the session. It is kept until the reading ends (notifyBurnDone).
     */
    public static ReceiptMessage createReceiptMessage(Context context, ChatSession session, List<String> messageIds, int receiptType) {
        ReceiptMessage receipt = new ReceiptMessage();
        receipt.deliveryId = UUID.randomUUID().toString();
        receipt.deliveryTime = DateUtils.getCurrentTimeWithOffset();
        receipt.ackIds = new ArrayList<>(messageIds);
        receipt.mReceiptType = receiptType;
        receipt.from = AccountManager.getInstance().getLoginUserId(context);
        receipt.mFromType = ChatType.User;
        receipt.mFromDomain = AccountManager.getInstance().getLoginUserDomainId(context);
        if (null != session) {
            receipt.to = session.identifier;
            receipt.mToType = session.type.getToType();
            receipt.mToDomain = session.mDomainId;
            receipt.mOrgId = session.orgId;
        }
        receipt.mBodyType = MessageBodyType.Receipt;
        receipt.chatSendType = ChatSendType.SENDER;
        receipt.chatStatus = MessageStatus.Sending;
        receipt.read = ReadStatus.AbsolutelyRead;
        sBurnReceipts.add(receipt);
        return receipt;
    }

    /**
     * The burn-after-reading messages read on screen are gone: their receipts go to the senders and
     * the messages are deleted here.
     */
    public static void notifyBurnDone(Context context) {
        for (ReceiptMessage receipt : sBurnReceipts) {
            removeMessagesOf(receipt.to, receipt.ackIds);
            ImSocketService.sendMessage(receipt);
        }
    }

    /**
     * Tells the senders of the messages that they were read here (AckPostMessage, ack_forward 0),
     * one ack per sender; my other devices hear of it with ack_forward 1.
     */
    public static void sendReadAck(Context context, List<? extends PostMessage> messages) {
        String me = AccountManager.getInstance().getLoginUserId(context);
        String myDomain = AccountManager.getInstance().getLoginUserDomainId(context);
        Map<String, List<PostMessage>> bySession = new HashMap<>();
        Map<String, PostMessage> firstOfSession = new HashMap<>();
        for (PostMessage message : messages) {
            if (null == message || me.equals(message.from) || message instanceof Envelope) {
                continue;
            }
            String session = UserInfoResolver.resolveChatUser(message).mUserId;
            if (!bySession.containsKey(session)) {
                bySession.put(session, new ArrayList<PostMessage>());
                firstOfSession.put(session, message);
            }
            bySession.get(session).add(message);
        }
        for (Map.Entry<String, List<PostMessage>> entry : bySession.entrySet()) {
            PostMessage first = firstOfSession.get(entry.getKey());
            List<String> ids = new ArrayList<>();
            for (PostMessage message : entry.getValue()) {
                ids.add(message.deliveryId);
            }
            boolean discussion = ChatType.Discussion.equals(first.mToType);
            AckPostMessage ack = AckPostMessage.newAckMessage(ids, me, ChatType.User, myDomain,
                    discussion ? first.to : first.from, discussion ? ChatType.Discussion : first.mFromType,
                    discussion ? first.mToDomain : first.mFromDomain, 0, null);
            ack.mOrgId = first.mOrgId;
            ReadAckManager.getInstance().putMessages(ack.deliveryId, entry.getValue());
            ImSocketService.sendMessage(ack);
        }
    }

    // ---- receiving ----

    /**
     * A message from the IM socket (on the main thread).
     */
    public static void receiveMessage(ChatMessage2 message) {
        Context context = AtworkApplication.appContext;
        MessageParser.prepare(context, message);

        // bing traffic (replies, their withdrawal, confirmations, my own read acks of replies)
        // belongs to the bing screens
        if (message instanceof BingOperationMessage) {
            BingOperationMessage operation = (BingOperationMessage) message;
            BingManager.getInstance().onBingOperation(operation, User.isLoginUser(context, operation.mOperator));
            return;
        }
        if (message instanceof BingUndoPost) {
            BingManager.getInstance().clearEnvelopes((BingUndoPost) message);
            return;
        }
        if (message instanceof AckPostMessage && null != ((AckPostMessage) message).bingFrom && User.isLoginUser(context, message.from)) {
            BingMessageUtils.clearAcked((AckPostMessage) message, true);
            return;
        }
        if (message instanceof PostMessage && !(message instanceof BingMessage) && ChatType.Bing.equals(message.mToType)) {
            PostMessage reply = (PostMessage) message;
            BingManager.getInstance().storeSentMessage(reply, true);
            BingDetailFragment.broadcastNewReply(CollectionUtils.toList(reply));
            BingBroadcastSender.sendRefreshUiTotally();
            BingBroadcastSender.sendRefreshBingCount();
            return;
        }

        if (message instanceof AckPostMessage) {
            onAckReceived(context, (AckPostMessage) message);
            return;
        }
        if (message instanceof ReceiptMessage) {
            ReceiptMessage receipt = (ReceiptMessage) message;
            if (1 == receipt.mReceiptType) {
                removeMessagesOf(UserInfoResolver.resolveChatUser(receipt).mUserId, receipt.ackIds);
            }
            return;
        }
        if (message instanceof EventPost) {
            UndoMessageHelper.undoMessage((EventPost) message);
            return;
        }
        if (message instanceof BingMessage) {
            BingManager.getInstance().sendBingMessage((BingMessage) message, true, true);
            BingBroadcastSender.sendRefreshUiTotally();
            BingBroadcastSender.sendRefreshBingCount();
            return;
        }
        if (!(message instanceof PostMessage)) {
            notifyReceived(message);
            return;
        }
        PostMessage post = (PostMessage) message;
        // org application and contact notices belong to their handlers; org ones run on the pool
        // (an approval fetches the org from the server)
        if (post instanceof SystemPostFrom) {
            final SystemPostFrom orgPost = (SystemPostFrom) post;
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    OrganizationManager.getInstance().handleOrgPost(orgPost, true);
                }
            });
            return;
        }
        if (post instanceof ContactNotifyMessage) {
            ContactNoticeHandler.handleContactOperation((ContactNotifyMessage) post, true);
            return;
        }
        // friend notices and notices of no handler's kind show as tip lines with their text
        if (post instanceof FriendPostFrom) {
            post = ChatMessageFactory.newFileMessage(((FriendPostFrom) post).mContent, post.from, post.mFromDomain, (FriendPostFrom) post);
            // their session is a named notice session, as the org applications' is
            ChatDataStore.getInstance().enterSession(ChatItemBuilder.create()
                    .setSession(SessionType.Notice)
                    .setName(context.getString(R.string.new_friend_in_btn))
                    .setIdentifier(FriendPostFrom.FROM)
                    .setDomainId(post.mFromDomain));
        } else if (post instanceof NotifyPost && !(post instanceof DiscussionPostBase)) {
            post = ChatMessageFactory.newChatMessage(((NotifyPost) post).mContent, post.from, (NotifyPost) post);
        }
        if (!post.isShowable()) {
            if (post instanceof RedEnvelopeMessage && ((RedEnvelopeMessage) post).isGrabbable()) {
                RedEnvelopeChatSender.sendGrabTipMessage(context, (RedEnvelopeMessage) post, true);
            } else if (post instanceof TransferMessage) {
                RedEnvelopeChatSender.sendRedEnvelopeMessage(context, (TransferMessage) post, true);
            }
            notifyReceived(post);
            return;
        }

        boolean fromMe = ChatSendType.SENDER.equals(post.chatSendType);
        String identifier = UserInfoResolver.resolveChatUser(post).mUserId;
        ChatSession existing = ChatDataStore.getInstance().getSession(identifier, null);
        boolean onScreen = null != existing && existing.visible;
        boolean unread = !fromMe && !onScreen;
        if (fromMe) {
            // sent from my other device
            post.read = ReadStatus.Unread;
        }

        ChatMessageService.getInstance().insertMessage(context, post);
        MessageListCache.getInstance().addMessage(post);
        ChatDataStore.getInstance().updateSession(post, unread);

        ChatSession session = ChatDataStore.getInstance().getSession(identifier, null);
        if (!fromMe && null != session && !ChatDataStore.getInstance().isSessionSilenced(identifier)) {
            boolean atMe = post instanceof TextChatMessage && ((TextChatMessage) post).isAtMe(context);
            NotificationHelper.getInstance().notifyNewMessage(context, post, session, atMe);
        }
        notifyReceived(post);
    }

    /**
     * Acks: my other device read the messages (they stop being unread here), or the receiver read
     * mine (they show as read; in discussions the reader gets a receipt).
     */
    private static void onAckReceived(Context context, AckPostMessage ack) {
        if (User.isLoginUser(context, ack.from)) {
            handleAckMessage(context, ack);
            return;
        }
        final String session = UserInfoResolver.resolveChatUser(ack).mUserId;
        final List<ReceiptInfo> receipts = new ArrayList<>();
        for (String id : ack.ackIds) {
            PostMessage cached = MessageListCache.getInstance().findMessageById(session, id);
            if (null != cached) {
                cached.read = ReadStatus.AbsolutelyRead;
            }
            ReceiptInfo receipt = new ReceiptInfo();
            receipt.msgId = id;
            receipt.identifier = ack.from;
            receipt.receiveFrom = ack.from;
            receipt.timestamp = ack.deliveryTime;
            receipt.sessionIdentifier = session;
            receipts.add(receipt);
        }
        final List<String> ids = new ArrayList<>(ack.ackIds);
        final Context appContext = context;
        DbExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BaseReceiptStore.getInstance().saveReceipts(receipts);
                for (String id : ids) {
                    PostMessage stored = BaseMessageStore.getInstance().queryMessage(appContext, session, id);
                    if (null != stored && !ReadStatus.AbsolutelyRead.equals(stored.read)) {
                        stored.read = ReadStatus.AbsolutelyRead;
                        BaseMessageStore.getInstance().insertMessage(appContext, session, stored);
                    }
                }
                ChatHelper.refreshMessageList();
            }
        });
        for (MessageReceiver receiver : sUpdateReceivers) {
            receiver.onMessageReceived(ack);
        }
    }

    /**
     * An ack of my own (from another device): the messages it names were read there.
     */
    public static void handleAckMessage(Context context, AckPostMessage message) {
        String identifier = UserInfoResolver.resolveChatUser(message).mUserId;
        ChatSession session = ChatDataStore.getInstance().getSession(identifier, null);
        if (null == session) {
            return;
        }
        session.unreadIds.removeAll(message.ackIds);
        ChatDataStore.getInstance().updateSession(session);
    }

    private static void removeMessagesOf(final String identifier, final List<String> messageIds) {
        MessageListCache.getInstance().removeMessages(identifier, messageIds);
        ChatDataStore.getInstance().removeMessages(identifier, messageIds);
        DbExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, List<String>> ids = new HashMap<>();
                ids.put(identifier, messageIds);
                BaseMessageStore.getInstance().deleteMessages(ids);
                ChatHelper.refreshMessageList();
            }
        });
        ChatHelper.refreshMessageList();
    }

    private static void notifyReceived(ChatMessage2 message) {
        for (MessageReceiver receiver : sReceivers) {
            receiver.onMessageReceived(message);
        }
    }

    private static void notifyUpdated(ChatMessage2 message) {
        for (MessageReceiver receiver : sUpdateReceivers) {
            receiver.onMessageReceived(message);
        }
    }

    // ---- sessions ----

    /**
     * The session list rebuilt from the stored messages' sessions when no session is stored: one
     * session for each stored session id the store knows.
     */
    public static List<ChatSession> buildSessionList() {
        return ChatDataStore.getInstance().getSessions();
    }

    /**
     * The applicants (memberIds) of the session's organization applications are gone: their
     * messages no longer count as unread, and the session is stored again.
     */
    public static void updateSession(Context context, ChatSession session, List<String> memberIds) {
        if (null == session) {
            return;
        }
        if (!CollectionUtils.isEmpty(memberIds)) {
            session.unreadIds.removeAll(memberIds);
        }
        ChatDataStore.getInstance().updateSession(session);
    }

    /**
     * Blocking: whether a chat with the user is refused. The server's history of the conversation
     * decides: with no message ever exchanged the chat counts as blocked; null when the server
     * cannot be asked.
     */
    public static Boolean checkTalkBlocked(Context context, String userId, String domainId) {
        MessageBatch batch = MessageApi.loadMessageBatch(context, "", null, "last_in", -1, -1,
                domainId, ChatType.User, userId, 1);
        if (null != batch.response && !batch.response.isSuccess()) {
            return null;
        }
        return !batch.hasMore || CollectionUtils.isEmpty(batch.messages);
    }
}
