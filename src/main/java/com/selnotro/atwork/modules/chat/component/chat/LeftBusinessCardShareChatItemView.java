/*
 * Shows an incoming shared contact card. Beside the sender's avatar and name, the bubble shows the
 * shared user's avatar and name. The constructor inflates the layout and then wires the bubble's
 * listeners, and onPostMessage must bind a message before any tap because both handlers read it. A
 * tap toggles selection in select mode and otherwise opens the shared user's profile. A long press
 * goes to the chat's card menu.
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
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.utils.AvatarLoader;

/**
 * Incoming business card: the shared user's avatar and name; a tap opens the user's profile.
 */
public class LeftBusinessCardShareChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout contentLayout;
    private ImageView coverView;
    private TextView titleView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;
    /**
     * This field is typed as the card message, so onPostMessage casts to it. Binding any other
     * PostMessage type throws ClassCastException there.
     */
    private BusinessCardChatMessage message;

    public LeftBusinessCardShareChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_share_message_businesscard, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_left_share_avatar_card);
        nameView = (TextView) view.findViewById(R.id.chat_left_share_username_card);
        contentLayout = (LinearLayout) view.findViewById(R.id.chat_left_share_content_card);
        coverView = (ImageView) view.findViewById(R.id.chat_left_share_cover_card);
        titleView = (TextView) view.findViewById(R.id.chat_left_share_name_card);
        selectView = (ImageView) view.findViewById(R.id.left_share_select_card);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentLayout.setOnClickListener(LeftBusinessCardShareClickListener.create(this));
        contentLayout.setOnLongClickListener(LeftBusinessCardShareLongClickListener.create(this));
    }

    /**
     * In select mode a tap only toggles the message's selection and shows the new state; no
     * profile opens.
     */
    void handleClick(View v) {
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
            return;
        }
        // The locally stored user is preferred. When there is none, a User is built from the
        // card's own id, avatar, name and domain, so an id unknown on this device still opens a
        // profile showing the card's details.
        User user = UserManager.getInstance().getUserByIdLocal(message.getChatBody().mShareUserId);
        if (null == user) {
            user = new User();
            user.mUserId = message.getChatBody().mShareUserId;
            user.mAvatar = message.getChatBody().mShareUserAvatar;
            user.mName = message.getChatBody().mShareName;
            user.mDomainId = message.getChatBody().mShareDomainId;
        }
        getContext().startActivity(PersonalInfoActivity.newIntent(getContext(), user));
    }

    /**
     * Returns true only when the card-menu listener took the press, which keeps Android from also
     * delivering a click. In select mode, or with no listener, false lets the release also count
     * as a click.
     */
    boolean handleLongClick(View v) {
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onBusinessCardLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        message = (BusinessCardChatMessage) postMessage;
        super.onPostMessage(postMessage);
        // The cover shows the shared user's avatar, loaded from the card's URL. It is separate
        // from the sender's avatar, which super bound.
        AvatarLoader.showUserAvatarUrl(message.getChatBody().mShareUserAvatar, coverView, false, false);
        // A null or empty name sets an empty string. Because setText always runs, the row never
        // shows a name left over from an earlier bound message.
        if (!TextUtils.isEmpty(message.getChatBody().mShareName)) {
            titleView.setText(message.getChatBody().mShareName);
        } else {
            titleView.setText("");
        }
    }

    /**
     * Only the normal style sets the bubble background. setBurnStyle is not overridden here, so in
     * burn mode this class does not touch the bubble's background.
     */
    @Override
    protected void setNormalStyle() {
        super.setNormalStyle();
        contentLayout.setBackgroundResource(R.mipmap.bg_chat_left);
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
        // Unlike the burn row, this row has a source label, which the base class fills on every
        // bind.
        return messageSourceView;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }
}
