/*
 * Shows an outgoing organization invite card: the organization's avatar as the cover, an invite
 * title built from the organization name, and a digest line. The single-context constructor
 * inflates the layout and then wires the card's tap and long press. onPostMessage casts the bound
 * message to BusinessCardChatMessage and fills the views from its chat body. Last of all, it hands
 * the message and the digest view to EmployeeManager. A tap toggles selection in select mode or
 * opens the organization page, and a long press outside select mode goes to
 * onBusinessCardLongClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.EmployeeManager;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.BusinessCardChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.ChatLinkLauncher;
import com.selnotro.atwork.utils.AvatarLoader;
import com.selnotro.atwork.utils.ChatItemViewUtils;

public class RightOrgInviteShareChatItemView extends RightBasicUserChatItemView {


    private TextView titleView;
    private TextView digestView;
    private ImageView coverView;
    private ImageView avatarView;
    private ChatSendStatusView sendStatusView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;

    private LinearLayout contentView;

    private BusinessCardChatMessage message;


    /**
     * Used to format the invite title string and to launch the organization page on a tap.
     */
    private Context mContext;


    public RightOrgInviteShareChatItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initListeners();
    }

    public RightOrgInviteShareChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    @Override
    protected ImageView getAvatarView() {
        return this.avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return this.selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return this.messageSourceView;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    /**
     * Inflates into this row and finds each child by its organization-specific id.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_share_message_orginvite, this);
        selectView = (ImageView) view.findViewById(R.id.right_share_select_org);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_share_avatar_org);
        contentView = (LinearLayout) view.findViewById(R.id.chat_right_share_content_org);
        coverView = (ImageView) view.findViewById(R.id.chat_right_share_cover_org);
        digestView = (TextView) view.findViewById(R.id.chat_right_share_digest_org);
        titleView = (TextView) view.findViewById(R.id.chat_right_share_title_org);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_share_send_status_org);
        // The select marker is hidden as soon as the layout is inflated.
        selectView.setVisibility(View.GONE);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentView.setOnClickListener(this::onContentClick);
        contentView.setOnLongClickListener(this::onContentLongClick);
    }


    /**
     * In select mode the tap flips message.select and passes the new value to select(); otherwise
     * ChatLinkLauncher opens the organization page for this message.
     */
    void onContentClick(View v) {
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            ChatLinkLauncher.openOrgPage(mContext, message);
        }
    }

    /**
     * Returns true only outside select mode, after notifying the listener; in select mode the long
     * press is left unconsumed.
     */
    boolean onContentLongClick(View v) {
        boolean consumed = false;
        if (!isSelectMode) {
            chatItemLongClickListener.onBusinessCardLongClick(message);
            consumed = true;
        }

        return consumed;
    }

    @Override
    public void onPostMessage(PostMessage chatPostMessage) {
        super.onPostMessage(chatPostMessage);
        this.message = (BusinessCardChatMessage) chatPostMessage;

        // The organization's avatar URL is shown in the cover slot and not in the sender avatar
        // view.
        AvatarLoader.showUserAvatarUrl(message.getChatBody().mOrgAvatar, coverView, false, false);
        // When mOrgName is null or empty, both digestView and titleView are cleared here.
        if (!TextUtils.isEmpty(message.getChatBody().mOrgName)) {
            digestView.setText(message.getChatBody().mOrgName);
        } else {
            digestView.setText("");
        }
        // The organization name is passed as the format argument to R.string.invite_you. The text
        // is cleared in the else branch, so a reused row does not keep an earlier title.
        if (!TextUtils.isEmpty(message.getChatBody().mOrgName)) {
            titleView.setText(mContext.getString(R.string.invite_you, message.getChatBody().mOrgName));
        } else {
            titleView.setText("");
        }
        // Called after the digest text is set and given digestView, so any text it writes there
        // replaces the organization name set above.
        EmployeeManager.getInstance().bindInviteText(message, digestView);
    }

    /**
     * Burn and normal styles both apply the same right-bubble skin to contentView and nothing
     * else.
     */
    @Override
    protected void setBurnStyle() {
        ChatItemViewUtils.applyRightBubbleSkin(contentView);
    }

    @Override
    protected void setNormalStyle() {
        ChatItemViewUtils.applyRightBubbleSkin(contentView);
    }

}
