package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;

/**
 * Incoming GIF: played in the bubble once its file is here (else its thumbnail); a tap opens the viewer.
 */
public class LeftGifChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private ImageView contentView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;
    private ImageChatMessage message;

    public LeftGifChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_gif_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_left_gif_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_gif_username);
        contentView = (ImageView) view.findViewById(R.id.chat_left_gif_content);
        selectView = (ImageView) view.findViewById(R.id.left_gif_select);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentView.setOnClickListener(LeftGifChatItemClickListener.create(this));
        contentView.setOnLongClickListener(LeftGifChatItemLongClickListener.create(this));
    }

    void onGifClick(View view) {
        BurnStateManager.getInstance().setLongClicked(false);
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else if (null != chatMessageOpener) {
            chatMessageOpener.showImageMessage(message);
        }
    }

    boolean onGifLongClick(View view) {
        BurnStateManager.getInstance().setLongClicked(true);
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onImageLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        message = (ImageChatMessage) postMessage;
        super.onPostMessage(postMessage);
        GifViewHelper.showGif(message, contentView);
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
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }
}
