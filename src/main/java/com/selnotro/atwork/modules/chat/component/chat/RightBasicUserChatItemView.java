/*
 * Base for chat items sent by the logged-in user. The avatar always shows that user rather than
 * the message sender, and each bind also hands the message and the stored resend listener to the
 * subclass's send-status view when there is one.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.listener.ReSendListener;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.listener.ChatItemForwardListener;
import com.selnotro.atwork.utils.AvatarLoader;

public abstract class RightBasicUserChatItemView extends BasicUserChatItemView implements ChatItemForwardListener {

    private ReSendListener reSendListener;

    public RightBasicUserChatItemView(Context context) {
        super(context);
    }

    public RightBasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindAvatar(PostMessage postMessage) {
        AvatarLoader.showUserAvatar(getAvatarView(), AccountManager.getInstance().getLoginUserId(getContext()), AccountManager.getInstance().getLoginUserDomainId(getContext()), false, true);
    }

    /**
     * Subclasses return null when they show no send status, and updateSendStatus then does
     * nothing.
     */
    protected abstract ChatSendStatusView getChatSendStatusView();

    @Override
    public void setReSendListener(ReSendListener reSendListener) {
        // The listener is only stored here; it reaches the status view on the next onPostMessage,
        // so set it before binding.
        this.reSendListener = reSendListener;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // The base binding runs first, then the send status is refreshed from the same message.
        super.onPostMessage(postMessage);

        updateSendStatus(postMessage);
    }


    private void updateSendStatus(PostMessage postMessage) {

        ChatSendStatusView chatSendStatusView = getChatSendStatusView();
        if(null != chatSendStatusView) {
            chatSendStatusView.setChatPostMessage(postMessage);
            chatSendStatusView.setReSendListener(reSendListener);
        }

    }
}
