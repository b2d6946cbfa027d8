/*
 * Renders a meeting notice card from either a meeting notice message or a discussion post, and
 * handles a tap on it. onPostMessage picks the source by type and clears the state left by the
 * other kind, so onContentClick can tell from the fields which action to take. A discussion post
 * goes to the meeting notification handler, and a notice message opens its link.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingNoticeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.discussion.DiscussionPostBase;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.component.PostMessageListener;
import com.selnotro.atwork.modules.chat.messaging.ChatLinkHandler;
import com.selnotro.atwork.modules.meeting.util.MeetingNotificationHandler;

/**
 * A meeting notice card: its title and content; a tap joins through the notice's link. Used alone
 * as a chat row and inside the chat-style notice rows.
 */
public class MeetingNoticeItemView extends LinearLayout implements PostMessageListener {

    private TextView titleView;

    private TextView contentView;

    private MeetingNoticeMessage message;

    /**
     * A discussion's meeting notice (from the meeting helper) shown in place of a message.
     */
    private DiscussionPostBase meetingPost;

    public MeetingNoticeItemView(Context context) {
        super(context);
        initView();
        // Only this constructor attaches the tap listener, so a view built from XML attributes
        // does nothing on click unless a listener is set elsewhere.
        setOnClickListener(MeetingNoticeClickListener.create(this));
    }

    public MeetingNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.component_meeting_notice, this);
        titleView = (TextView) view.findViewById(R.id.tv_meeting_notice_title);
        contentView = (TextView) view.findViewById(R.id.tv_meeting_notice_content);
    }

    void onContentClick(View v) {
        // A discussion post wins over a notice message. With neither, or with an empty link, the
        // tap does nothing.
        if (null != meetingPost) {
            MeetingNotificationHandler.handleMeetingMessage(getContext(), meetingPost);
        } else if (null != message && !StringUtils.isEmpty(message.mUrl)) {
            ChatLinkHandler.handleChatUri(getContext(), message.mUrl);
        }
    }

    public void refreshView(MeetingNoticeMessage message) {
        // meetingPost is left untouched here, so a direct call after a discussion post still
        // routes taps to the meeting handler.
        this.message = message;
        titleView.setText(message.mTitle);
        contentView.setText(message.mContent);
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        meetingPost = postMessage instanceof DiscussionPostBase ? (DiscussionPostBase) postMessage : null;
        if (null != meetingPost) {
            // The stored notice and the title are cleared so that a reused view shows nothing of
            // the notice it held before.
            message = null;
            titleView.setText(null);
            contentView.setText(meetingPost.mContent);
            return;
        }
        // Any post that is neither kind fails this cast.
        refreshView((MeetingNoticeMessage) postMessage);
    }
}
