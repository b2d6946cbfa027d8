/*
 * Shows an outgoing multipart message row whose bubble, contentLayout, takes taps and long
 * presses. The only constructor inflates the layout and then binds both handlers through
 * initListeners. Both handlers first write the shared long-click flag in BurnStateManager: a long
 * press sets it true and a tap sets it false. After that, each handler checks select mode. Outside
 * select mode, a long press goes to onAudioLongClick and a tap goes to playAudioMessage with this
 * message. Only the avatar, select marker and send status come from the layout for the base class;
 * there is no message-source view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;
import com.selnotro.atwork.utils.ChatItemViewUtils;

/**
 * Chat row for a multipart message held as an MultipartChatMessage. It shows a title built by
 * ChatMessageHelper and the message content.
 */
public class RightMultipartChatItemView extends RightBasicUserChatItemView {

    /**
     * These are looked up once in initView and then reused on every bind.
     */
    private ImageView avatarView, selectView;
    private TextView titleView, contentView;
    private ChatSendStatusView sendStatusView;

    private LinearLayout contentLayout;

    private MultipartChatMessage message;

    public RightMultipartChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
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
        return selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    /**
     * The base listeners are set up first, then the bubble's tap and long-press handlers.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        bindClick();
        bindLongClick();
    }

    private void bindLongClick() {
        contentLayout.setOnLongClickListener(this::onLongClick);
    }

    boolean onLongClick(View v) {
        return handleLongClick();
    }


    private void bindClick() {
        contentLayout.setOnClickListener(this::onClick);
    }

    void onClick(View v) {
        handleClick();
    }

    /**
     * The flag is set to true before the select-mode check, so it is true after any long press,
     * even in select mode, where the method returns false and leaves the press unconsumed.
     */
    private boolean handleLongClick() {
        boolean consumed = false;
        BurnStateManager.getInstance().setLongClicked(true);
        if (!isSelectMode) {
            chatItemLongClickListener.onAudioLongClick(message);
            consumed = true;
        }

        return consumed;
    }


    /**
     * Every tap resets the burning flag to false first. Outside select mode chatMessageOpener is
     * called without a null check, so it must be set before the row can be tapped.
     */
    private void handleClick() {
        BurnStateManager.getInstance().setLongClicked(false);
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            chatMessageOpener.playAudioMessage(message);
        }
    }

    /**
     * Inflates into this row; contentLayout is the bubble that both handlers and both style
     * methods use.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_multipart_message, this);

        avatarView = (ImageView) view.findViewById(R.id.chat_right_multipart_avatar);

        titleView = (TextView) view.findViewById(R.id.tv_multipart_title);
        contentView = (TextView) view.findViewById(R.id.tv_multipart_content);

        contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_right_content);

        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_multipart_send_status);

        selectView = (ImageView) view.findViewById(R.id.right_multipart_select);
    }

    @Override
    public void onPostMessage(PostMessage chatPostMessage) {
        super.onPostMessage(chatPostMessage);
        // The cast throws ClassCastException if the bound message is not an MultipartChatMessage.
        this.message = (MultipartChatMessage) chatPostMessage;

        // The title is built from the whole message by ChatMessageHelper, while the body line
        // shows mContent as it is.
        titleView.setText(ChatMessageHelper.buildTitle(message));
        contentView.setText(message.mContent);

    }


    /**
     * Burn and normal styles both apply the same right-bubble skin to contentLayout and nothing
     * else.
     */
    @Override
    protected void setBurnStyle() {
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }

    @Override
    protected void setNormalStyle() {
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }
}
