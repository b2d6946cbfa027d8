/*
 * Renders an outgoing chat message that shares another user's business card. The constructors
 * inflate the card layout, look up its child views and wire the click handlers, and the overridden
 * getters hand these views and the bound message to the parent class. onPostMessage casts each
 * bound message to BusinessCardChatMessage, keeps it in a field, and shows the shared user's
 * avatar and name. A tap toggles the message's selection in select mode and otherwise opens a
 * personal info screen for the shared user, so a message must be bound before any tap arrives.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ChatItemViewUtils;

public class RightBusinessCardShareChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private LinearLayout contentLayout;
    private ImageView coverView;
    private TextView mTitleView;

    private ChatSendStatusView sendStatusView;
    private ImageView selectView;
    private BusinessCardChatMessage businessCardMessage;

    private Context mContext;
    private MessageSourceView messageSourceView;

    public RightBusinessCardShareChatItemView(Context context) {
        super(context);
        // Kept so that onCardClick can start the profile activity from the same context the view
        // was built with.
        mContext = context;
        // initView must run first, because initListeners dereferences contentLayout and would
        // throw a NullPointerException if the views were not yet looked up.
        initView();
        initListeners();
    }

    public RightBusinessCardShareChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListeners();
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
    protected PostMessage getMessage() {
        return businessCardMessage;
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_share_message_businesscard, this);

        selectView = (ImageView) view.findViewById(R.id.right_share_select_card);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_share_avatar_card);
        contentLayout = (LinearLayout) view.findViewById(R.id.chat_right_share_content_card);
        coverView = (ImageView) view.findViewById(R.id.chat_right_share_cover_card);
        mTitleView = (TextView) view.findViewById(R.id.chat_right_share_name_card);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_share_send_status_card);

        // The selection checkbox starts hidden, so a freshly built item shows no checkbox.
        selectView.setVisibility(View.GONE);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentLayout.setOnClickListener(RightBusinessCardShareClickListener.create(this));
        contentLayout.setOnLongClickListener(this::onCardLongClick);
    }


    void onCardClick(View view) {
        // In select mode the tap only flips the select flag stored on the message and redraws the
        // checkmark through select(), so the selection state travels with the message object.
        if (isSelectMode) {
            businessCardMessage.select = !businessCardMessage.select;
            select(businessCardMessage.select);
        } else{

            // The locally cached User for the shared id is preferred. When none is cached, a User
            // is built from the id, avatar, name and domain carried in the card body, so
            // PersonalInfoActivity always receives a non-null user.
            User user = UserManager.getInstance().getUserByIdLocal(businessCardMessage.getChatBody().mShareUserId);
            if (null == user) {
                user = new User();
                user.mUserId = businessCardMessage.getChatBody().mShareUserId;
                user.mAvatar = businessCardMessage.getChatBody().mShareUserAvatar;
                user.mName = businessCardMessage.getChatBody().mShareName;
                user.mDomainId = businessCardMessage.getChatBody().mShareDomainId;
            }

            mContext.startActivity(PersonalInfoActivity.newIntent(mContext, user));
        }
    }

    /**
     * Outside select mode the long press is consumed by returning true and the message is passed
     * to chatItemLongClickListener. In select mode it returns false, so the press is not consumed
     * here.
     */
    boolean onCardLongClick(View view) {
        if (!isSelectMode) {
            chatItemLongClickListener.onBusinessCardLongClick(businessCardMessage);
            return true;
        }

        return false;
    }

    @Override
    public void onPostMessage(PostMessage postChatMessage) {
        super.onPostMessage(postChatMessage);

        // The cast throws ClassCastException for any other message type, so callers must bind only
        // BusinessCardChatMessage instances to this view.
        businessCardMessage = (BusinessCardChatMessage) postChatMessage;

        AvatarLoader.showUserAvatarUrl(businessCardMessage.getChatBody().mShareUserAvatar, coverView, false, false);
        // TextUtils.isEmpty covers both null and "". Either case sets the title to "" explicitly,
        // so a name from a previously bound message does not remain on screen.
        if (!TextUtils.isEmpty(businessCardMessage.getChatBody().mShareName)) {
            mTitleView.setText(businessCardMessage.getChatBody().mShareName);
        } else {
            mTitleView.setText("");
        }
    }

    @Override
    protected void setBurnStyle() {
        // After the parent applies the burn styling, the right-bubble skin is reapplied to the
        // card content.
        super.setBurnStyle();
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }

    @Override
    protected void setNormalStyle() {
        // The normal style reapplies the same right-bubble skin as the burn style, so the card
        // bubble looks the same in both modes.
        super.setNormalStyle();
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }


}
