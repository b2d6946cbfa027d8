/*
 * Models an undo event aimed at a Bing chat, built either outgoing or from a received map.
 * buildOutgoing fills the sender fields from the current login user and marks the post as being
 * sent. fromMap parses a received map through the inherited parseBody. Both paths rely on the
 * EventPost constructor for the delivery id and time, and on getActionType returning BingUndo so
 * that toMap writes that value as event_type.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.event;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage2;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.model.user.LoginUser;

import java.util.Map;

/**
 * Bing消息撤回帖子
 */
public class BingUndoPost extends EventPost {

    @Override
    public PostMessage2.PostAction getActionType() {
        return PostAction.BingUndo;
    }

    public static BingUndoPost buildOutgoing(Context context, String to, String toDomain, String envId) {
        BingUndoPost post = new BingUndoPost();
        // The sender id, domain, avatar and display name all come from the account manager's login
        // user for this context.
        LoginUser loginUser = AccountManager.getInstance().getLoginUser(context);

        post.from = loginUser.mUserId;
        post.mFromDomain = loginUser.mDomainId;
        post.to = to;
        post.mMyAvatar = loginUser.mAvatar;
        post.mMyName = loginUser.getShowName();
        post.chatSendType = ChatSendType.SENDER;
        post.chatStatus = MessageStatus.Sending;
        // Holds the single id of the message being withdrawn, which toMap later sends as event_id.
        post.mEnvIds.add(envId);
        post.mBodyType = MessageBodyType.Event;
        post.mFromType = ChatType.User;
        post.mToType = ChatType.Bing;
        post.mToDomain = toDomain;
        return post;
    }

    public static BingUndoPost fromMap(Map<String, Object> map) {
        BingUndoPost post = new BingUndoPost();
        post.parseBody(map);
        return post;
    }
}
