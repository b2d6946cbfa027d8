/*
 * Shows an outgoing meeting notice row and hands all rendering of the notice itself to a
 * MeetingNoticeItemView. Each constructor inflates the layout and then attaches the click and
 * long-click handlers to that notice view. onPostMessage casts the bound message to
 * MeetingNoticeMessage and passes it to the notice view's refreshView. A tap toggles selection in
 * select mode or goes to chatMessageOpener. A long press outside select mode goes to
 * onPostLongClick.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.meeting.MeetingNoticeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;

public class RightMeetingNoticeChatItemView extends RightBasicUserChatItemView {

    /**
     * Set in onPostMessage and read by both handlers, which toggle its select flag or pass it on.
     */
    private MeetingNoticeMessage message;
    private ImageView avatarView;
    private ImageView selectView;
    private MeetingNoticeItemView noticeView;

    public RightMeetingNoticeChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    public RightMeetingNoticeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListeners();
    }

    /**
     * initView looks up no send-status view, so this row returns null here.
     */
    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return null;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected ImageView getAvatarView() {
        return this.avatarView;
    }

    /**
     * No message-source view is looked up in this layout, so null is returned.
     */
    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    /**
     * Inflates into this row and keeps only the avatar, the select marker and the notice view.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_meeting_notice_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_text_avatar);
        selectView = (ImageView) view.findViewById(R.id.right_text_select);
        noticeView = (MeetingNoticeItemView) view.findViewById(R.id.view_meeting_notice);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        noticeView.setOnClickListener(this::onContentClick);
        noticeView.setOnLongClickListener(this::onContentLongClick);
    }


    /**
     * A thin wrapper, so that the method reference matches the click listener's signature.
     */
    void onContentClick(View v) {
        handleClick();
    }

    boolean onContentLongClick(View v) {
        return handleLongClick();
    }

    /**
     * Returns true only outside select mode, after notifying the listener; in select mode the long
     * press is left unconsumed.
     */
    private boolean handleLongClick() {
        boolean consumed = false;
        if (!isSelectMode) {
            chatItemLongClickListener.onPostLongClick(message);
            consumed = true;
        }

        return consumed;
    }


    /**
     * In select mode a tap toggles selection. Otherwise the message is opened, and the tap does
     * nothing when no chatMessageOpener is set.
     */
    private void handleClick() {
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            if (null != chatMessageOpener) {
                chatMessageOpener.onPostMessageClick(message);
            }
        }
    }


    @Override
    public void onPostMessage(PostMessage chatPostMessage) {
        super.onPostMessage(chatPostMessage);
        message = (MeetingNoticeMessage) chatPostMessage;

        // The whole message is passed to the notice view, which draws its contents.
        noticeView.refreshView(message);
    }

}
