/*
 * Shows an incoming invitation to an organization: the organization's avatar, an invite title and
 * a digest line inside a bubble. After inflation the bubble gets a click and a long-click
 * listener. A tap toggles selection in select mode, or else opens the organization page through
 * ChatLinkLauncher. A long press goes to the same business-card callback that link rows use.
 * onPostMessage stores the message, lets the base class bind the shared parts, then fills the
 * avatar, title and digest from the message's chat body.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.modules.chat.messaging.ChatLinkLauncher;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * Incoming invitation to an organization; a tap opens the organization's page.
 */
public class LeftOrgInviteShareChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout contentView;
    private ImageView coverView;
    private TextView titleView;
    private TextView digestView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;
    private BusinessCardChatMessage message;

    public LeftOrgInviteShareChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_share_message_orginvite, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_left_share_avatar_org);
        nameView = (TextView) view.findViewById(R.id.chat_left_share_username_org);
        contentView = (LinearLayout) view.findViewById(R.id.chat_left_share_content_org);
        coverView = (ImageView) view.findViewById(R.id.chat_left_share_cover_org);
        titleView = (TextView) view.findViewById(R.id.chat_left_share_title_org);
        digestView = (TextView) view.findViewById(R.id.chat_left_share_digest_org);
        selectView = (ImageView) view.findViewById(R.id.left_share_select_org);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        // The selection mark starts hidden.
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentView.setOnClickListener(InviteShareChatClickListener.create(this));
        contentView.setOnLongClickListener(InviteShareChatLongClickListener.create(this));
    }

    void onContentClick(View v) {
        // Outside select mode the organization page opens with no opener check, so every such tap
        // reaches ChatLinkLauncher.
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            ChatLinkLauncher.openOrgPage(getContext(), message);
        }
    }

    boolean onContentLongClick(View v) {
        // The press is consumed only outside select mode with a listener set. Otherwise false lets
        // Android go on to deliver a click.
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onBusinessCardLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // Assigned before super.onPostMessage, so getMessage returns the new message during the
        // base call.
        message = (BusinessCardChatMessage) postMessage;
        super.onPostMessage(postMessage);
        // The cover shows the organization's avatar from mOrgAvatar rather than a page image.
        AvatarLoader.showUserAvatarUrl(message.getChatBody().mOrgAvatar, coverView, false, false);
        // With a nonempty mOrgName, the digest shows the name and the title formats it into the
        // invite_you string. Otherwise the title is set to "", so text from an earlier bind of
        // this view does not remain.
        if (!TextUtils.isEmpty(message.getChatBody().mOrgName)) {
            digestView.setText(message.getChatBody().mOrgName);
            titleView.setText(getContext().getString(R.string.invite_you, message.getChatBody().mOrgName));
        } else {
            titleView.setText("");
        }
        // Runs last, so any text it writes to digestView replaces the organization name set above.
        EmployeeManager.getInstance().bindInviteText(message, digestView);
    }

    @Override
    protected void setNormalStyle() {
        // The base style is applied first, then this bubble gets the left-side background.
        super.setNormalStyle();
        contentView.setBackgroundResource(R.mipmap.bg_chat_left);
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return messageSourceView;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        // This layout has no emergency-confirm view, so callers get null.
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }
}
