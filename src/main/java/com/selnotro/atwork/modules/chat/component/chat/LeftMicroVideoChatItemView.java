/*
 * Shows an incoming micro-video message as its first-frame thumbnail. Construction inflates the
 * layout and wires a long-click and a click listener on the cover. A tap toggles selection in
 * select mode, or else passes the message to the opener's onPostMessageClick. A long press goes to
 * onChatPostLongClick, but only outside select mode. Both handlers record in BurnStateManager
 * whether the last gesture was a long press. onPostMessage keeps the message and draws the cover
 * through the static showCover, which uses no instance state.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;

/**
 * Incoming micro video: its first frame with a play mark; a tap plays it.
 */
public class LeftMicroVideoChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private ImageView coverView;
    private ImageView selectView;
    private MessageSourceView messageSourceView;
    /**
     * Kept as the general ChatPostMessage type, since only thumbnails and the select flag are read
     * here.
     */
    private ChatPostMessage message;

    public LeftMicroVideoChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_micro_video_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_left_video_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_video_username);
        coverView = (ImageView) view.findViewById(R.id.chat_left_video_cover);
        selectView = (ImageView) view.findViewById(R.id.left_video_select);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        coverView.setOnLongClickListener(LeftMicroVideoChatItemLongClickListener.create(this));
        coverView.setOnClickListener(LeftMicroVideoChatItemClickListener.create(this));
    }

    void onMicroVideoClick(View view) {
        // Cleared before any branch, so a tap resets the long-press flag even in select mode.
        BurnStateManager.getInstance().setLongClicked(false);
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else if (null != chatMessageOpener) {
            chatMessageOpener.onPostMessageClick(message);
        }
    }

    boolean onMicroVideoLongClick(View view) {
        // Set before the checks, so the flag reads true even when the press is not consumed.
        BurnStateManager.getInstance().setLongClicked(true);
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onChatPostLongClick(message);
            return true;
        }
        // An unconsumed press lets Android still deliver a click when the finger lifts.
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // Assigned before super.onPostMessage, so getMessage returns the new message during the
        // base call.
        message = (ChatPostMessage) postMessage;
        super.onPostMessage(postMessage);
        showCover(message, coverView);
    }

    /**
     * The first frame the message carries, or the placeholder.
     */
    static void showCover(ChatPostMessage message, ImageView coverView) {
        // bitmap stays null when there are no thumbnail bytes, and decodeByteArray also returns
        // null for bytes it cannot decode.
        Bitmap bitmap = null;
        // A null array or a zero length skips decoding. For example, an empty thumbnails array
        // leads straight to the placeholder.
        if (null != message.thumbnails && 0 < message.thumbnails.length) {
            bitmap = BitmapFactory.decodeByteArray(message.thumbnails, 0, message.thumbnails.length);
        }
        // One null check covers both missing and undecodable thumbnails, and either case shows the
        // loading_cover_size placeholder.
        if (null != bitmap) {
            coverView.setImageBitmap(bitmap);
        } else {
            coverView.setImageResource(R.mipmap.loading_cover_size);
        }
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
