/*
 * Shows an outgoing audio meeting notice as a text bubble, reusing the plain text message layout.
 * Unlike the other right-side items it extends RelativeLayout directly and keeps its own select
 * mode and listeners, which callers supply through the setters. onPostMessage acts only on
 * AudioMeetingChatMessage instances whose mIsActivity flag is set; anything else leaves the view's
 * earlier content unchanged. The header callbacks switch select mode, with onHeaderHidden turning
 * it on and showing the checkbox and onHeaderShown turning it off. Taps toggle the message's
 * select flag in select mode; otherwise they open the logged-in user's profile or raise the
 * long-click menu.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.listener.ReSendListener;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingChatMessage;
import com.selnotro.atwork.infrastructure.model.target.ChatTarget;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.listener.ChatFooterListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemForwardListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickable;
import com.selnotro.atwork.modules.chat.listener.ChatListView;
import com.selnotro.atwork.modules.chat.listener.ChatMessageView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.utils.AvatarLoader;

public class RightESpaceChatItemView extends RelativeLayout implements PostMessageListener, ChatItemLongClickable, ChatListView,
        ChatItemForwardListener, ChatFooterListener {

    /**
     * chatDetailAction receives content long clicks, and chatDetailListener receives avatar clicks
     * and hideAllPanels. Neither is null-checked, so both must be set before the user interacts
     * with the item.
     */
    private ChatItemLongClickListener chatDetailAction;
    private ChatMessageView chatDetailListener;
    private MessageStatus messageStatus;
    private AudioMeetingChatMessage audioMeetingMessage;

    private ImageView avatarView;
    private ImageView selectView;
    private TextView contentView;
    private ChatSendStatusView sendStatusView;

    /**
     * Starts false, so a new item is in normal mode until onHeaderHidden is called.
     */
    private boolean isSelectMode;

    /**
     * Stored here and handed to sendStatusView only during onPostMessage. A listener set after a
     * message is bound reaches the status view only at the next bind.
     */
    private ReSendListener reSendListener;

    public RightESpaceChatItemView(Context context) {
        super(context);
        // initView must come first, since initListeners dereferences avatarView and contentView.
        initView();
        initListeners();
    }


    private void initListeners() {
        avatarView.setOnClickListener(this::onAvatarClick);
        setOnClickListener(this::onItemClick);
        contentView.setOnClickListener(this::onContentClick);
        contentView.setOnLongClickListener(this::onContentLongClick);
    }

    /**
     * Outside select mode the avatar opens the profile of the logged-in user, matching the avatar
     * this item displays in onPostMessage. In select mode the tap toggles the message's selection
     * instead.
     */
    void onAvatarClick(View v) {
        if (!isSelectMode) {
            chatDetailListener.onUserAvatarClick(AccountManager.getInstance().getLoginUserId(getContext()), AccountManager.getInstance().getLoginUserDomainId(getContext()));
        }

        if (isSelectMode) {
            audioMeetingMessage.select = !audioMeetingMessage.select;
            select(audioMeetingMessage.select);
        }
    }

    void onItemClick(View v) {
        // Panels are hidden on every tap of the item background, whether or not select mode is on.
        chatDetailListener.hideAllPanels();

        if (isSelectMode) {
            audioMeetingMessage.select = !audioMeetingMessage.select;
            select(audioMeetingMessage.select);
        }
    }

    void onContentClick(View v) {
        // The flag in BurnStateManager is updated before select mode is checked, so it records the
        // latest tap or long press in either mode.
        BurnStateManager.getInstance().setLongClicked(false);

        if (isSelectMode) {
            audioMeetingMessage.select = !audioMeetingMessage.select;
            select(audioMeetingMessage.select);
        }
    }

    boolean onContentLongClick(View v) {
        BurnStateManager.getInstance().setLongClicked(true);

        // Returning true consumes the long press outside select mode. In select mode false is
        // returned and no menu is raised.
        if (!isSelectMode) {
            chatDetailAction.onChatPostLongClick(audioMeetingMessage);
            return true;
        }

        return false;
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_text_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_text_avatar);
        contentView = (TextView) view.findViewById(R.id.chat_right_text_content);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_text_send_status);
        selectView = (ImageView) view.findViewById(R.id.right_text_select);
    }


    @Override
    public void onPostMessage(PostMessage postMessage) {
        if (postMessage instanceof AudioMeetingChatMessage) {
            audioMeetingMessage = (AudioMeetingChatMessage) postMessage;

            if (audioMeetingMessage.mIsActivity) {
                messageStatus = ((AudioMeetingChatMessage) postMessage).chatStatus;

                // The format string receives the message's from field as its argument to build the
                // bubble text.
                contentView.setText(String.format(getContext().getString(R.string.someone_create_audio_meeting), audioMeetingMessage.from));
                sendStatusView.setChatPostMessage(postMessage);
                sendStatusView.setReSendListener(reSendListener);

                // The checkmark is redrawn from the message's own select flag on every bind.
                select(audioMeetingMessage.select);

                AvatarLoader.showUserAvatar(avatarView, AccountManager.getInstance().getLoginUserId(getContext()), AccountManager.getInstance().getLoginUserDomainId(getContext()), false, true);
            }
        }

    }

    public String getMsgId() {
        // Returns null until a message has been bound, and otherwise returns that message's
        // deliveryId.
        return null != audioMeetingMessage ? audioMeetingMessage.deliveryId : null;
    }

    @Override
    public void onHeaderShown() {
        isSelectMode = false;
        selectView.setVisibility(View.GONE);
    }

    @Override
    public void onHeaderHidden() {
        isSelectMode = true;
        selectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setChatItemLongClickListener(ChatItemLongClickListener chatDetailAction) {
        this.chatDetailAction = chatDetailAction;
    }

    /**
     * Only swaps the icon. Whether the checkbox is visible at all is decided by the header
     * callbacks.
     */
    public void select(boolean checked) {
        if (checked) {
            selectView.setImageResource(R.mipmap.icon_selected);
        } else {
            selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
        }
    }

    @Override
    public void setChatItemClickListener(ChatMessageView chatDetailAction) {
        this.chatDetailListener = chatDetailAction;
    }

    @Override
    public void setReSendListener(ReSendListener reSendListener) {
        this.reSendListener = reSendListener;
    }

}
