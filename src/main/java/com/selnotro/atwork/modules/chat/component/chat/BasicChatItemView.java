package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickable;
import com.selnotro.atwork.modules.chat.listener.ChatListView;
import com.selnotro.atwork.modules.chat.listener.ChatMessageView;
import com.selnotro.atwork.modules.chat.messaging.BurnModeHelper;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * Base of the chat rows with a sender: the avatar, the message's source label and the burn-mode
 * skin; clicks go to the chat screen (chatMessageOpener), long presses to its menu
 * (chatItemLongClickListener). onPostMessage binds a message to the row.
 */
public abstract class BasicChatItemView extends RelativeLayout implements PostMessageListener, ChatItemLongClickable, ChatListView {

    protected ChatMessageView chatMessageOpener;

    protected ChatItemLongClickListener chatItemLongClickListener;

    public BasicChatItemView(Context context) {
        super(context);
    }

    public BasicChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract ImageView getAvatarView();

    protected abstract PostMessage getMessage();

    protected abstract MessageSourceView getMessageSourceView();

    @Override
    public void setChatItemClickListener(ChatMessageView chatItemClickListener) {
        this.chatMessageOpener = chatItemClickListener;
    }

    @Override
    public void setChatItemLongClickListener(ChatItemLongClickListener chatItemLongClickListener) {
        this.chatItemLongClickListener = chatItemLongClickListener;
    }

    /**
     * Called once the row's views exist; subclasses add their own listeners after super.
     */
    protected void initListeners() {
        setLongClickable(true);
    }

    /**
     * Binds the message: avatar, source label, bubble width, then the skin of the chat's mode.
     */
    @Override
    public void onPostMessage(PostMessage postMessage) {
        bindAvatar(postMessage);

        MessageSourceView sourceView = getMessageSourceView();
        if (null != sourceView) {
            sourceView.setSource(postMessage);
        }

        updateBubbleWidth(postMessage);

        if (BurnModeHelper.isBurnMode()) {
            setBurnStyle();
        } else {
            setNormalStyle();
        }
    }

    protected void bindAvatar(PostMessage postMessage) {
        ImageView avatarView = getAvatarView();
        if (null != avatarView) {
            AvatarLoader.showUserAvatar(avatarView, postMessage.from, postMessage.mFromDomain, false, true);
        }
    }

    /**
     * Subclasses set their bubble's width for the message; the row is laid out again.
     */
    protected void updateBubbleWidth(PostMessage postMessage) {
        requestLayout();
    }

    protected void setBurnStyle() {
        MessageSourceView sourceView = getMessageSourceView();
        if (null != sourceView) {
            sourceView.setBurnStyle();
        }
    }

    protected void setNormalStyle() {
        MessageSourceView sourceView = getMessageSourceView();
        if (null != sourceView) {
            sourceView.setNormalStyle();
        }
    }
}
