/*
 * Draws one sent micro video message in the chat list. The constructor inflates the layout and
 * then puts the tap and long-press handlers on the cover. onPostMessage stores the message, lets
 * the base class bind the shared parts, draws the first frame with the helper shared with the
 * received-video view, and shows the upload percentage only while sending. A tap toggles selection
 * in select mode and otherwise hands the message to chatMessageOpener.onPostMessageClick. A long
 * press reaches chatItemLongClickListener only outside select mode.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;

/**
 * Sent micro video: its first frame with the upload progress while sending; a tap plays it.
 */
public class RightMicroVideoChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private ImageView coverView;
    private TextView progressView;
    private ImageView selectView;
    private ChatSendStatusView sendStatusView;
    private MessageSourceView messageSourceView;
    private ChatPostMessage message;

    public RightMicroVideoChatItemView(Context context) {
        super(context);
        // initView has to come first, since initListeners uses coverView, which is null until
        // initView finds it.
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_right_micro_video_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_video_avatar);
        coverView = (ImageView) view.findViewById(R.id.chat_right_video_cover);
        progressView = (TextView) view.findViewById(R.id.chat_right_video_progress);
        selectView = (ImageView) view.findViewById(R.id.right_video_select);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_video_status);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        coverView.setOnClickListener(this::onMicroVideoClick);
        coverView.setOnLongClickListener(this::onMicroVideoLongClick);
    }

    void onMicroVideoClick(View view) {
        // A tap clears the long-click flag that a long press sets in BurnStateManager, so the flag
        // tells which gesture came last.
        BurnStateManager.getInstance().setLongClicked(false);
        // In select mode the tap only flips the message's select flag and redraws the marker; the
        // video is not opened.
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else if (null != chatMessageOpener) {
            chatMessageOpener.onPostMessageClick(message);
        }
    }

    boolean onMicroVideoLongClick(View view) {
        BurnStateManager.getInstance().setLongClicked(true);
        // Returns true only when a listener took the long press. In select mode, or with no
        // listener, false leaves the press unconsumed.
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onChatPostLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // A message that is not a ChatPostMessage fails here with a ClassCastException. It is
        // stored before the base class binds, so getMessage already returns it.
        message = (ChatPostMessage) postMessage;
        super.onPostMessage(postMessage);
        // The same static helper draws covers for received videos, so both sides show the frame
        // the same way.
        LeftMicroVideoChatItemView.showCover(message, coverView);
        // The percentage shows only in the SENDING state; for example, progress 7 reads "7%". It
        // is hidden otherwise, so a reused row drops a stale value.
        if (FileStatus.SENDING.equals(message.fileStatus)) {
            progressView.setVisibility(VISIBLE);
            progressView.setText(message.progress + "%");
        } else {
            progressView.setVisibility(GONE);
        }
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
