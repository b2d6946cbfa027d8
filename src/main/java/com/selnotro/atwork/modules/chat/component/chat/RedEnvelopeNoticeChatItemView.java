/*
 * Renders a one-line notice for a grabbed red-envelope message, showing the message's session
 * title; the layout is inflated by either constructor and onPostMessage fills the text.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.envelope.RedEnvelopeGrabbedMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;

public class RedEnvelopeNoticeChatItemView extends RelativeLayout implements PostMessageListener {

    private TextView noticeText;

    public RedEnvelopeGrabbedMessage message;

    public RedEnvelopeNoticeChatItemView(Context context) {
        super(context);
        initView();
    }


    public RedEnvelopeNoticeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }



    @Override
    public void onPostMessage(PostMessage postMessage) {
        // The cast fails with ClassCastException unless the message is a
        // RedEnvelopeGrabbedMessage; the field is kept so getMsgId can read it.
        this.message = (RedEnvelopeGrabbedMessage)postMessage;
        noticeText.setText(message.mSessionShowTitle);

    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.chat_red_envelope_grabbed_notice_message, this);
        noticeText = (TextView) contentView.findViewById(R.id.tv_notice);
    }

    public String getMsgId() {
        // Reads the field set by onPostMessage, so it is only usable after a message has been
        // bound.
        return message.deliveryId;
    }
}
