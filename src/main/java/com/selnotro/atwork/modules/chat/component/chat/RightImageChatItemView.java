/*
 * Draws one sent image message in the chat list. The constructor inflates the layout and then
 * attaches the tap and long-press handlers. onPostMessage stores the message, lets the base class
 * bind the shared parts, draws the picture through showImage and shows the upload percentage only
 * while the file is sending. A tap either toggles selection or opens the image viewer through
 * chatMessageOpener. A long press goes to chatItemLongClickListener, but only outside select mode.
 * The getters give the base class the views and the message it works on.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.utils.ChatImageLoader;

/**
 * Sent image: its thumbnail with the upload progress while sending; a tap opens the image viewer.
 */
public class RightImageChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private ImageView contentView;
    private TextView progressView;
    private ImageView selectView;
    private ChatSendStatusView sendStatusView;
    private MessageSourceView messageSourceView;
    private ImageChatMessage message;

    public RightImageChatItemView(Context context) {
        super(context);
        // initView must run before initListeners, because initListeners puts listeners on
        // contentView, which stays null until initView has found it.
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_right_image_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_image_avatar);
        contentView = (ImageView) view.findViewById(R.id.chat_right_image_content);
        progressView = (TextView) view.findViewById(R.id.chat_right_image_progress);
        selectView = (ImageView) view.findViewById(R.id.right_image_select);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_image_status);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        // The select marker starts hidden here whatever the layout sets; it is shown or hidden
        // again through getSelectView once selection is in play.
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentView.setOnClickListener(this::onImageClick);
        contentView.setOnLongClickListener(this::onImageLongClick);
    }

    void onImageClick(View view) {
        // Each tap clears the long-click flag in BurnStateManager, and each long press sets it, so
        // the flag records which of the two gestures came last.
        BurnStateManager.getInstance().setLongClicked(false);
        // In select mode a tap never opens the viewer. It flips the message's own select flag,
        // which the fragment later reads, and redraws the marker to match.
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else if (null != chatMessageOpener) {
            chatMessageOpener.showImageMessage(message);
        }
    }

    boolean onImageLongClick(View view) {
        BurnStateManager.getInstance().setLongClicked(true);
        // The long press is consumed (true) only when a listener took it. In select mode, or with
        // no listener, false is returned, so the press is not consumed.
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onImageLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // The message is stored before super.onPostMessage, so any getMessage call made while the
        // base class binds sees this message and not the one the recycled row showed before.
        message = (ImageChatMessage) postMessage;
        super.onPostMessage(postMessage);
        // showImage is the hook RightGifChatItemView overrides to play the GIF in place of the
        // still thumbnail.
        showImage();
        // While the file is SENDING the percentage shows; for example, progress 42 reads "42%". In
        // any other state it is hidden, so a recycled row does not keep an old number.
        if (FileStatus.SENDING.equals(message.fileStatus)) {
            progressView.setVisibility(VISIBLE);
            progressView.setText(message.progress + "%");
        } else {
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Loads the message's image into the bubble. Subclasses replace only this step and keep the
     * progress and click handling.
     */
    protected void showImage() {
        ChatImageLoader.loadMessageImage(message, contentView);
    }

    protected ImageView getContentView() {
        return contentView;
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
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
        return message;
    }
}
