/*
 * Sends an outgoing chat message through a fixed sequence: file handling and an optional
 * discussion push, registration with the pending-send manager, a delayed status check, a list
 * refresh, and finally the socket send. The status check is queued before the send, and
 * StatusUpdateTask reads the message's status only when it fires.
 */
package com.selnotro.atwork.modules.chat.dispatch;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.modules.chat.receipt.PendingSendManager;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.messaging.FileMessageHelper;
import com.selnotro.atwork.services.ImSocketService;

public class ChatMessageHandler {

    public static void dispatch(@Nullable ChatSession session, final ChatMessage2 message) {

        if(message instanceof FileChatMessage) {
            FileMessageHelper.handleFileMessage((FileChatMessage) message);

            //群组中的文件消息
            if(AtworkConfig.ENABLE_DISCUSSION_FILE_PUSH) {
                // session is nullable, so the push needs the config flag on and a non-null session
                // of type Discussion; other file messages are only passed to FileMessageHelper.
                if(session != null && SessionType.Discussion.equals(session.type)) {
                    ChatPushService.getInstance().pushChatMessage(AtworkApplication.appContext, session, (FileChatMessage) message ,false);
                }
            }
        }

        // Because of the else-if, a PostMessage2 goes only to addUndoMessage, never also to
        // addChatMessage; other message types are not registered at all.
        if (message instanceof PostMessage2) {
            PendingSendManager.getInstance().addUndoMessage((PostMessage2) message);
        } else if (message instanceof PostMessage) {
            PendingSendManager.getInstance().addChatMessage((PostMessage) message);
        }

        scheduleStatusUpdate(message);

        ChatHelper.refreshMessageList();

        ImSocketService.sendMessage(message);
    }

    public static void scheduleStatusUpdate(ChatMessage2 message) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one; the task fires after 10000 ms, which is 10 seconds.
        new Handler().postDelayed(StatusUpdateTask.create(message), 10000);
    }

}
