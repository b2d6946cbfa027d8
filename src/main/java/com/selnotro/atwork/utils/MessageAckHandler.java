/*
 * Handles an acknowledgement that removes chat messages. For each acked id it deletes the local
 * image or voice files, drops the ids from the memory cache, the message store and ChatDataStore,
 * and then announces the removal with a local broadcast. broadcastAckRemoved and
 * deleteMessageFiles are also public for use on their own.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevan.cache.MessageListCache;
import com.velbevan.db.service.dao.BaseMessageStore;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAckHandler {
    public static void onMessageAcked(AckPostMessage message) {
        // With an ackForward of 0 the ack is ignored entirely; only nonzero values reach the
        // removal steps.
        if (message.ackForward == 0) {
            return;
        }
        // The conversation id comes from the chat user resolved from the message, and it keys
        // every cache, store and lookup below.
        String deliveryId = UserInfoResolver.resolveChatUser(message).mUserId;
        Context context = AtworkApplication.appContext;
        // Order matters here. removeDeliveredAcks must query each stored message before saveAcks
        // deletes it, or its files would be left behind.
        removeDeliveredAcks(context, message, deliveryId);
        saveAcks(message, deliveryId);

        // Only acks sent by another user go to ChatListManager; the login user's own acks skip it.
        if (!User.isLoginUser(context, message.from)) {
            ChatListManager.handleAckMessage(context, message);
        }

        ChatDataStore.getInstance().removeMessages(deliveryId, message.ackIds);
        // The cast requires ackIds to be an ArrayList at runtime, or a ClassCastException is
        // thrown.
        broadcastAckRemoved(context, (ArrayList<String>) message.ackIds);
    }

    public static void broadcastAckRemoved(Context context, ArrayList<String> ackIds) {
        Intent intent = new Intent("REMOVE_MESSAGE_SUCCESSFULLY");
        intent.putStringArrayListExtra("DATA_MSG_ID_LIST", ackIds);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Despite its name, this removes the acked ids from the memory cache and deletes them from the
     * message store, using a one-entry map from conversation id to ids.
     */
    private static void saveAcks(AckPostMessage message, String deliveryId) {
        Map<String, List<String>> ackIdsMap = new HashMap<>();
        ackIdsMap.put(deliveryId, message.ackIds);
        MessageListCache.getInstance().removeMessages(deliveryId, message.ackIds);
        BaseMessageStore.getInstance().deleteMessages(ackIdsMap);
    }

    private static void removeDeliveredAcks(Context context, AckPostMessage message, String deliveryId) {
        // There is one store query per id. If a query yields null, deleteMessageFiles does
        // nothing, since both instanceof tests fail.
        for (String ackId : message.ackIds) {
            deleteMessageFiles(context, BaseMessageStore.getInstance().queryMessage(context, deliveryId, ackId));
        }
    }

    public static void deleteMessageFiles(Context context, PostMessage localPostMessage) {

        // Images have a thumbnail and an original file, and voice messages have one AMR file, all
        // found by deliveryId; other message types have no files removed here. Image paths use the
        // application context, not the context passed in.
        if (localPostMessage instanceof ImageChatMessage) {
            String thumbPath = FileBytesStore.getThumbnailPath(AtworkApplication.appContext, localPostMessage.deliveryId);
            String filePath = FileBytesStore.getOriginalPath(AtworkApplication.appContext, localPostMessage.deliveryId);
            FileUtils.deleteFile(thumbPath);
            FileUtils.deleteFile(filePath);
        } else if (localPostMessage instanceof VoiceMessage) {
            String amrPath = VoiceMessage.getAmrPath(context, localPostMessage.deliveryId);
            FileUtils.deleteFile(amrPath);
        }
    }

}
