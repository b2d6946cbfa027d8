/*
 * Shows a sent bing text message on the right side, with a sender title built through BingManager,
 * the message text and a selection marker. Every tap on the bubble, title, text or jump label goes
 * to onSelectClick, which toggles selection in select mode and otherwise opens the bing. Every
 * long press goes to selectMessage, which raises the bing long-click callback outside select mode.
 * Both styles keep the right bubble skin, and no send-status or message-source view is provided.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.BingManager;
import com.selnotro.atwork.manager.model.ContactRequest;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.ChatItemViewUtils;

public class RightBingTextChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarImage;
    private BingTextMessage message;
    private LinearLayout contentLayout;
    private TextView titleText;
    private TextView contentText;
    private ImageView selectImage;
    private TextView jumpText;

    public RightBingTextChatItemView(Context context) {
        super(context);
        // initListeners must follow initViews, since it attaches listeners to the views found
        // there.
        initViews();
        initListeners();
    }


    public RightBingTextChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.chat_right_bing_text_message, this);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_chat_right_content);
        avatarImage = (ImageView) contentView.findViewById(R.id.chat_right_text_avatar);
        selectImage = (ImageView) contentView.findViewById(R.id.right_text_select);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_content);
        jumpText = (TextView) contentView.findViewById(R.id.tv_click_jump);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Each of the four areas gets its own click and long-click listener, and all of them route
        // back into this view, so the whole bubble acts as one target.
        contentLayout.setOnClickListener(RightBingTextContentClickListener.create(this));
        contentText.setOnClickListener(RightBingTextContentTextClickListener.create(this));
        titleText.setOnClickListener(RightBingTextTitleClickListener.create(this));
        jumpText.setOnClickListener(RightBingTextJumpClickListener.create(this));


        contentLayout.setOnLongClickListener(RightBingTextContentLongClickListener.create(this));
        contentText.setOnLongClickListener(RightBingTextContentTextLongClickListener.create(this));
        titleText.setOnLongClickListener(RightBingTextTitleLongClickListener.create(this));
        jumpText.setOnLongClickListener(RightBingTextJumpLongClickListener.create(this));
    }

    /**
     * 注册点击, view间接执行
     * */
    void onContentClick(View v) {
        onSelectClick();
    }

    void onTitleClick(View v) {
        onSelectClick();
    }

    void onContentTextClick(View v) {
        onSelectClick();
    }

    void onJumpClick(View v) {
        onSelectClick();
    }


    boolean onContentLongClick(View v) {
        return selectMessage();
    }

    boolean onTitleLongClick(View v) {
        return selectMessage();
    }

    boolean onContentTextLongClick(View v) {
        return selectMessage();
    }

    boolean onJumpLongClick(View v) {
        return selectMessage();
    }

    /**
     * Returns true, consuming the long press, only outside select mode. In select mode it returns
     * false, so the press is not consumed and no long-click callback fires.
     */
    private boolean selectMessage() {
        boolean result = false;
        if(!isSelectMode) {
            result = true;
            chatItemLongClickListener.onBingLongClick(message);
        }

        return result;
    }

    private void onSelectClick() {
        if (isSelectMode) {
            // In select mode a tap flips the message's select flag and updates the marker to
            // match, instead of opening the message.
            message.select = !message.select;
            select(message.select);
            return;
        }

        // Outside select mode the bing is opened only when an opener has been set.
        if (null != chatMessageOpener) {
            chatMessageOpener.showBingMessage(message);
        }
    }



    @Override
    public void onPostMessage(PostMessage postMessage) {
        // The parent binding runs before the field is updated; with no status view here, its
        // send-status step has nothing to update.
        super.onPostMessage(postMessage);
        this.message = (BingTextMessage)postMessage;

        String domainId = message.mFromDomain;
        String userId = message.from;

        // The recipient id is passed as a discussion id only when the bing was sent to a
        // discussion; for other targets it is null.
        String btwDiscussionId = ChatType.Discussion == message.mToType ? message.to : null;

        ContactRequest contactRequest = ContactRequest.newRequest()
                .setTextView(titleText)
                .setUserId(userId)
                .setDomainId(domainId)
                .setDiscussionId(btwDiscussionId)
                .setFormat(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));


        // Sender id, domain and optional discussion go into one request, and BingManager writes
        // the resulting title, shaped by the bing_msg_receive_title format, into titleText.
        BingManager.getInstance().bindSenderView(contactRequest);
        contentText.setText(message.mContent);
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        // Returning null means no send status is shown for this item.
        return null;
    }

    @Override
    protected ImageView getSelectView() {
        return selectImage;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarImage;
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
    protected void setNormalStyle() {
        super.setNormalStyle();

        // Both style switches reapply the right bubble skin after the parent's styling, so the
        // bubble looks the same in normal and burn mode.
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }

    @Override
    protected void setBurnStyle() {
        super.setBurnStyle();

        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }
}
