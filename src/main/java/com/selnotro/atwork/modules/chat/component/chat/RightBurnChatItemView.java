/*
 * Shows a burn-after-reading message sent by the logged-in user: an avatar, the content text
 * inside a right-side bubble, a selection marker and a send-status view. Taps and long presses on
 * the text are routed back into this view. Each records on the shared BurnStateManager whether the
 * latest gesture was a long press before selecting, opening or raising the long-click callback.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.utils.ChatItemViewUtils;

public class RightBurnChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private ChatSendStatusView statusView;
    private TextView contentText;
    private ImageView selectImage;
    private PostMessage message;
    private LinearLayout contentLayout;


    public RightBurnChatItemView(Context context) {
        super(context);

        initView();
        // initListeners runs after initView because it attaches to contentText, which is found
        // there.
        initListeners();
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectImage;
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return statusView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentText.setOnClickListener(RightBurnContentClickListener.create(this));
        contentText.setOnLongClickListener(RightBurnContentLongClickListener.create(this));
    }

    /**
     * 点击事件, View进行了方法透传
     * */
    void onContentClick(View v) {
        // The flag is cleared before anything else, so it reflects this tap even when the tap only
        // toggles selection.
        BurnStateManager.getInstance().setLongClicked(false);

        if(isSelectMode) {
            message.select = !message.select;
            select(message.select);
            return;
        }

        // Outside select mode the tap is passed to the message opener as a general post-message
        // click.
        chatMessageOpener.onPostMessageClick(message);
    }

    /**
     * 长按事件, View进行了方法透传
     * */
    boolean onContentLongClick(View v) {
        // The flag is set even in select mode, where the method then returns false and leaves the
        // press unconsumed.
        BurnStateManager.getInstance().setLongClicked(true);

        boolean result = false;
        if(!isSelectMode) {
            result = true;
            chatItemLongClickListener.onPostLongClick(message);
        }

        return result;
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.chat_right_burn_message, this);

        avatarView = (ImageView) contentView.findViewById(R.id.iv_chat_right_burn_avatar);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_tv_content);
        contentText = (TextView) contentView.findViewById(R.id.tv_chat_right_burn_content);
        selectImage = (ImageView) contentView.findViewById(R.id.iv_right_burn_select);
        statusView = (ChatSendStatusView) contentView.findViewById(R.id.chat_right_image_status);
    }

    @Override
    public void onPostMessage(PostMessage message) {
        super.onPostMessage(message);
        // RightBasicUserChatItemView's send-status update uses the argument directly; the field is
        // stored afterwards for the click handlers and getMessage.
        this.message = message;
    }

    @Override
    protected void setBurnStyle() {
        super.setBurnStyle();

        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }

    @Override
    protected void setNormalStyle() {
        super.setNormalStyle();

        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
        // Normal style also resets the text colour to the common text colour, while burn style
        // sets no colour here.
        contentText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
    }
}
