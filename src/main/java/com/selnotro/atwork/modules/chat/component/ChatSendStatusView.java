/*
 * Shows at most one of three child views beside a sent message: a progress spinner, a failure mark
 * or a read/unread text. setChatPostMessage stores the message, and refreshStatus hides all three
 * and then picks one from its chatStatus, mToType and read fields. onStatusViewClicked sets a
 * failed message back to Sending, redraws and hands it to the ReSendListener, so this view changes
 * the very message object it was given.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.listener.ReSendListener;

/**
 * Send state of a sent message beside its bubble: a spinner while it is sending, a resend mark
 * when it could not be sent (tapping it sends the message again), and once sent in a chat with a
 * user whether the receiver has read it.
 */
public class ChatSendStatusView extends LinearLayout {

    private ProgressBar sendingView;

    private ImageView failView;

    private TextView readView;

    private PostMessage postMessage;

    /**
     * Without it a tap on the failure mark does nothing, and the status stays Not_Send.
     */
    private ReSendListener reSendListener;

    public ChatSendStatusView(Context context) {
        super(context);
        initViews();
    }

    public ChatSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        sendingView = new ProgressBar(getContext());
        addView(sendingView, new LayoutParams(size, size));

        failView = new ImageView(getContext());
        failView.setImageResource(R.mipmap.icon_send_fail);
        failView.setContentDescription(getContext().getString(R.string.resend));
        addView(failView, new LayoutParams(size, size));

        readView = new TextView(getContext());
        readView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(readView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        failView.setOnClickListener(SendStatusClickListener.create(this));
        // All three children start hidden until a message is bound.
        hideStatus();
    }

    public void setReSendListener(ReSendListener reSendListener) {
        this.reSendListener = reSendListener;
    }

    public void setChatPostMessage(PostMessage postMessage) {
        this.postMessage = postMessage;
        refreshStatus();
    }

    /**
     * Hides only the children; the container keeps its own visibility, which refreshStatus sets to
     * visible once a message is bound.
     */
    public void hideStatus() {
        sendingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        readView.setVisibility(GONE);
    }

    private void refreshStatus() {
        hideStatus();
        // A null message leaves every child hidden and does not change the container's visibility.
        if (null == postMessage) {
            return;
        }
        setVisibility(VISIBLE);
        if (MessageStatus.Sending.equals(postMessage.chatStatus)) {
            sendingView.setVisibility(VISIBLE);
        } else if (MessageStatus.Not_Send.equals(postMessage.chatStatus)) {
            failView.setVisibility(VISIBLE);
        } else if (MessageStatus.Sended.equals(postMessage.chatStatus) && ChatType.User.equals(postMessage.mToType)) {
            readView.setVisibility(VISIBLE);
            if (ReadStatus.AbsolutelyRead.equals(postMessage.read)) {
                readView.setText(R.string.message_read);
                readView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_gray_color));
            } else {
                readView.setText(R.string.message_unread);
                readView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_blue_bg));
            }
        }
    }

    /**
     * The resend mark was tapped: the message goes out again.
     */
    void onStatusViewClicked(View view) {
        // Only a failed message with a listener set is resent; every other case returns silently.
        if (null == postMessage || !MessageStatus.Not_Send.equals(postMessage.chatStatus) || null == reSendListener) {
            return;
        }
        // The status changes before the listener is called, so the spinner shows at once and a
        // second tap fails the Not_Send check instead of sending twice.
        postMessage.chatStatus = MessageStatus.Sending;
        refreshStatus();
        reSendListener.onMessagePosted(postMessage);
    }
}
