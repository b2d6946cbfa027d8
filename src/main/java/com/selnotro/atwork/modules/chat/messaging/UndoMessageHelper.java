/*
 * Handles a withdrawn message. It builds the notice shown in its place and applies an undo event
 * to the cache, the stored record and the chat session. It then refreshes the list and sends an
 * in-app broadcast.
 */
package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.modules.chat.detail.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.velbevan.cache.MessageListCache;
import com.selnotro.atwork.infrastructure.utils.chat.UserInfoResolver;

public class UndoMessageHelper {
    @NonNull
    public static String getUndoTip(Context context, ChatMessage2 message) {
        // The logged-in user sees the "you" form, and others see the sender's display name with a
        // trailing space before the rest of the template.
        if (AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext).equals(message.from)) {
            return context.getString(R.string.tip_undo_message, context.getString(R.string.you));
        }
        return context.getString(R.string.tip_undo_message, MessageTextHelper.getSenderShowName(message) + " ");
    }

    public static void undoMessage(EventPost post) {
        // The session id is the chat partner resolved from the post. getSession may return null,
        // and then only the cache and the message record are updated.
        String sessionId = UserInfoResolver.resolveChatUser(post).mUserId;
        MessageListCache.getInstance().markUndone(post);
        ChatMessageService.getInstance().saveMessageRecord(post);
        ChatSession chatSession = ChatDataStore.getInstance().getSession(sessionId, null);
        if (null != chatSession) {
            ChatDataStore.getInstance().saveToSession(chatSession, post);
        }

        // The broadcast goes out last, after cache, record and session are updated.
        // LocalBroadcastManager delivers it only inside this app, under the UNDO_MESSAGE_RECEIVED
        // action with the post as extra.
        ChatHelper.refreshMessageList();
        broadcastUndo(post);

    }

    private static void broadcastUndo(EventPost post) {
        Intent intent = new Intent("UNDO_MESSAGE_RECEIVED");
        intent.putExtra(ChatDetailFragment.DATA_UNDO_MESSAGE, post);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);
    }
}
