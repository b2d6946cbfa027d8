package com.selnotro.atwork.modules.chat.messaging;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconHandler;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

/**
 * The session list's texts: the last message of a row (with its emoji drawn) and the refresh of
 * the list whenever a session changes.
 */
public class MessageTextHelper {

    /**
     * Local broadcast the session list (and the unread badge) refresh on.
     */
    public static final String ACTION_REFRESH_SESSION_LIST = "ACTION_REFRESH_SESSION_LIST";

    public static void refreshSessionList() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_SESSION_LIST));
    }

    /**
     * The name shown for a message's sender: the sender's name the message carries (my_name), else
     * the sender's id.
     */
    public static String getSenderShowName(ChatMessage2 message) {
        if (message instanceof PostMessage && !StringUtils.isEmpty(((PostMessage) message).mMyName)) {
            return ((PostMessage) message).mMyName;
        }
        return null == message.from ? "" : message.from;
    }

    /**
     * Shows the text with its emoji as images, at the size of the view's text.
     */
    public static void setMessageText(TextView view, String text) {
        if (StringUtils.isEmpty(text)) {
            view.setText("");
            return;
        }
        Spannable spannable = new SpannableString(text);
        EmojiconHandler.addEmojis(view.getContext(), spannable, (int) view.getTextSize(), (int) view.getTextSize());
        view.setText(spannable);
    }
}
