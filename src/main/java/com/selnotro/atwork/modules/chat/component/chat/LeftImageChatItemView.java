/*
 * Shows an incoming image message in a chat row. The constructor inflates the layout, keeps its
 * child views, then wires a click and a long-click listener on the image. onPostMessage stores the
 * message before the base class binds the shared parts, then draws the image through showImage,
 * which LeftGifChatItemView overrides to play a GIF. A tap toggles selection in select mode or
 * hands the message to the opener. A long press reaches the long-click listener only outside
 * select mode.
 */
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
import com.selnotro.atwork.utils.ChatImageLoader;

/**
 * Incoming image: its thumbnail in the bubble; a tap opens the image viewer.
 */
public class LeftImageChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private ImageView contentView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;
    private ImageChatMessage message;

    public LeftImageChatItemView(Context context) {
        super(context);
        // initView must run before initListeners, because initListeners sets listeners on
        // contentView, which stays null until the layout is inflated.
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_image_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_left_image_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_image_username);
        contentView = (ImageView) view.findViewById(R.id.chat_left_image_content);
        selectView = (ImageView) view.findViewById(R.id.left_image_select);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        // The selection mark starts hidden whatever the layout declares.
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentView.setOnClickListener(LeftImageChatItemClickListener.create(this));
        contentView.setOnLongClickListener(LeftImageChatItemLongClickListener.create(this));
    }

    void onImageClick(View view) {
        // Records in the shared BurnStateManager singleton that the last gesture was a tap. This
        // happens before any branch, so the flag is cleared even when the tap only toggles
        // selection.
        BurnStateManager.getInstance().setLongClicked(false);
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else if (null != chatMessageOpener) {
            chatMessageOpener.showImageMessage(message);
        }
    }

    boolean onImageLongClick(View view) {
        // The flag is set before the checks, so it reads true even when this press is not
        // consumed.
        BurnStateManager.getInstance().setLongClicked(true);
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onImageLongClick(message);
            return true;
        }
        // Returning false in select mode, or when no listener is set, leaves the press unconsumed,
        // so Android may still deliver a click when the finger lifts.
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // Assigned before super.onPostMessage, so getMessage already returns the new message while
        // the base call runs.
        message = (ImageChatMessage) postMessage;
        super.onPostMessage(postMessage);
        // Runs last, after the base class has bound the shared parts.
        showImage();
    }

    protected void showImage() {
        ChatImageLoader.loadMessageImage(message, contentView);
    }

    protected ImageView getContentView() {
        return contentView;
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
