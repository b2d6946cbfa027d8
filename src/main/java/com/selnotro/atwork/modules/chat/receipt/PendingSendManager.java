/*
 * Singleton that keeps outgoing items waiting for a server acknowledgement in four
 * insertion-ordered maps keyed by delivery id: chat messages, messages whose acks feed
 * BingManager, undo requests and removal envelopes. An add method registers an item, and the
 * matching acknowledgement method takes a list of acknowledged ids, skips ids it does not hold,
 * applies the effect (status change, storage, broadcasts) and drops the entry. forEachPending
 * walks both message maps, and clear empties all four. Each map is a synchronized wrapper, so
 * single map calls lock the map, and forEachEntry locks it explicitly while iterating.
 */
package com.selnotro.atwork.modules.chat.receipt;

import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevan.cache.MessageListCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.user.BaseUserModel;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.Envelope;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoPost;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeMessage;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.modules.chat.search.ChatSearchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PendingSendManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PendingSendManager INSTANCE = new PendingSendManager();

    /**
     * Chat messages awaiting an ack, resolved by onChatMessagesSent. Re-adding an id replaces the
     * message and keeps its original position.
     */
    private Map<String, PostMessage> pendingChatMessages = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Messages resolved by onMessagesSent, which also registers each ack id with BingManager.
     */
    private Map<String, PostMessage> pendingSendMessages = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Undo requests resolved by onUndoMessagesAck.
     */
    private Map<String, PostMessage2> pendingUndoMessages = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Envelopes resolved by onRemoveAck.
     */
    private Map<String, Envelope> pendingRemoveMessages = Collections.synchronizedMap(new LinkedHashMap<>());


    private PendingSendManager() {
    }

    public static PendingSendManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets every pending message (logout).
     */
    public void clear() {
        pendingChatMessages.clear();
        pendingSendMessages.clear();
        pendingUndoMessages.clear();
        pendingRemoveMessages.clear();
    }

    public void addChatMessage(final PostMessage message) {
        pendingChatMessages.put(message.deliveryId, message);
    }

    public void addSendMessage(final PostMessage message) {
        pendingSendMessages.put(message.deliveryId, message);
    }

    public void addUndoMessage(final PostMessage2 undoMessage) {
        pendingUndoMessages.put(undoMessage.deliveryId, undoMessage);
    }

    public void addRemoveMessage(final Envelope envelope) {
        pendingRemoveMessages.put(envelope.deliveryId, envelope);
    }

    /**
     * Marks each acknowledged message Sended, and file messages SENDED, then records its id with
     * BingManager under its recipient.
     */
    public void onMessagesSent(final List<String> ackIds) {
        List<PostMessage> bingMessages = new ArrayList<>();
        for (String deliveryId : ackIds) {
            if (!pendingSendMessages.containsKey(deliveryId)) {
                continue;
            }

            PostMessage message = pendingSendMessages.remove(deliveryId);
            message.setStatus(MessageStatus.Sended);
            if (message instanceof FileChatMessage) {
                ((FileChatMessage) message).fileStatus = FileStatus.SENDED;
            }
            bingMessages.add(message);

            BingManager.getInstance().addAckIdToBing(message.to, message.deliveryId);
        }

        // These broadcasts and the batch save run even when no id matched, in which case an empty
        // list is saved.
        BingBroadcastSender.sendRefreshReplyLightly();
        BingBroadcastSender.sendRefreshUiAdapter();

        ChatSearchManager.getInstance().saveMessages(bingMessages);
    }

    public void onChatMessagesSent(final List<String> ackIds) {
        List<PostMessage> chatMessages = new ArrayList<>();
        for (String deliveryId : ackIds) {
            if (!pendingChatMessages.containsKey(deliveryId)) {
                continue;
            }

            PostMessage message = pendingChatMessages.remove(deliveryId);
            // Red envelope messages only trigger the resend broadcast. Their status is not changed
            // and they are not stored.
            if (message instanceof RedEnvelopeMessage) {
                // the red envelope screen listens for this (RedEnvelopeDetailFragment.sendResendSuccessBroadcast)
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("ACTION_RED_ENVELOPE_RE_SEND_SUCCESSFULLY"));
                continue;
            }

            message.setStatus(MessageStatus.Sended);
            if (message instanceof FileChatMessage) {
                ((FileChatMessage) message).fileStatus = FileStatus.SENDED;
            }
            chatMessages.add(message);
        }

        // Storage happens after the loop, when every acknowledged message already carries its
        // Sended status.
        for (PostMessage message : chatMessages) {
            ChatMessageService.getInstance().insertMessage(AtworkApplication.appContext, message);
        }
    }

    public void onUndoMessagesAck(final List<String> ackIds) {
        for (String deliveryId : ackIds) {
            if (!pendingUndoMessages.containsKey(deliveryId)) {
                continue;
            }

            // The entry is read here and removed only after handling. Types other than
            // BingUndoPost and EventPost are dropped with no other effect.
            PostMessage2 undoMessage = pendingUndoMessages.get(deliveryId);
            if (undoMessage instanceof BingUndoPost) {
                BingManager.getInstance().clearEnvelopes((BingUndoPost) undoMessage);

                // the bing screen listens for this (BingDetailFragment.broadcastUndoSuccess)
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent("UNDO_REPLY_SEND_SUCCESSFULLY"));
            } else if (undoMessage instanceof EventPost) {
                EventPost eventPost = (EventPost) undoMessage;
                MessageListCache.getInstance().markUndone(eventPost);
                ChatMessageService.getInstance().saveMessageRecord(eventPost);
                BaseUserModel tmpUserModel = UserInfoResolver.resolveChatUser(eventPost);
                // The session is looked up by the resolved user's id, and the undone post is saved
                // to it only if that session exists.
                ChatSession tmpSession = ChatDataStore.getInstance().getSession(tmpUserModel.mUserId, null);
                if (null != tmpSession) {
                    ChatDataStore.getInstance().saveToSession(tmpSession, eventPost);
                }

                Intent intent = new Intent("UNDO_MESSAGE_SEND_SUCCESSFULLY");
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
            }

            pendingUndoMessages.remove(deliveryId);
        }
    }

    public void onRemoveAck(final List<String> ackIds) {
        for (String deliveryId : ackIds) {
            if (!pendingRemoveMessages.containsKey(deliveryId)) {
                continue;
            }

            Envelope envelope = pendingRemoveMessages.get(deliveryId);
            // Only REMOVE envelopes lead to deletion, of the ids they carry. The entry is removed
            // for any type.
            if (Envelope.EnvelopeType.REMOVE.equals(envelope.type)) {
                OrgManager.getInstance().removeMessages(AtworkApplication.appContext, envelope.ackIds);
            }

            pendingRemoveMessages.remove(deliveryId);
        }
    }

    /**
     * The chat map is walked first and then the send map. The consumer runs while that map is
     * locked, so other threads' add or ack calls on it wait until the walk finishes.
     */
    public void forEachPending(final EntryConsumer<PostMessage> consumer) {
        forEachEntry(pendingChatMessages, consumer);
        forEachEntry(pendingSendMessages, consumer);
    }

    private void forEachEntry(final Map<String, PostMessage> map, final EntryConsumer<PostMessage> consumer) {
        Set<Map.Entry<String, PostMessage>> entries = map.entrySet();

        // A map from Collections.synchronizedMap must be locked by hand while its entry set is
        // iterated. Otherwise a concurrent put or remove can throw
        // ConcurrentModificationException.
        synchronized (map) {
            for (Map.Entry<String, PostMessage> e : entries) {
                consumer.accept(e.getValue());
            }
        }
    }


    /**
     * Callback that receives each pending message from forEachPending.
     */
    public interface EntryConsumer<T> {

        void accept(final T value);

    }
}
