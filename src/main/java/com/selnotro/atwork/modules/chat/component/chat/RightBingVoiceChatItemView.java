/*
 * Shows a sent bing voice message on the right side, with a sender title built through
 * BingManager, the voice duration text and a selection marker. Taps on the bubble, voice label,
 * title or jump label all go to onSelectClick, which either toggles selection or opens the bing.
 * Long presses all go to selectMessage, which raises the bing long-click callback outside select
 * mode. Neither a send-status view nor a message-source view is provided, and both styles reapply
 * the right bubble skin.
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
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.ChatItemViewUtils;

public class RightBingVoiceChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarImage;
    private BingVoiceMessage message;
    private LinearLayout contentLayout;
    private TextView titleText;
    private TextView voiceText;
    private ImageView selectImage;
    private TextView jumpText;



    public RightBingVoiceChatItemView(Context context) {
        super(context);
        // The views must exist before initListeners attaches handlers to them, hence this order.
        initViews();
        initListeners();
    }


    public RightBingVoiceChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.chat_right_bing_voice_message, this);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_chat_right_content);
        avatarImage = (ImageView) contentView.findViewById(R.id.chat_right_text_avatar);
        selectImage = (ImageView) contentView.findViewById(R.id.right_text_select);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        voiceText = (TextView) contentView.findViewById(R.id.tv_voice);
        jumpText = (TextView) contentView.findViewById(R.id.tv_click_jump);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The four areas share one behaviour: each click listener leads to onSelectClick and each
        // long-click listener leads to selectMessage.
        contentLayout.setOnClickListener(RightBingVoiceContentClickListener.create(this));
        voiceText.setOnClickListener(RightBingVoiceVoiceClickListener.create(this));
        titleText.setOnClickListener(RightBingVoiceTitleClickListener.create(this));
        jumpText.setOnClickListener(RightBingVoiceJumpClickListener.create(this));



        contentLayout.setOnLongClickListener(RightBingVoiceContentLongClickListener.create(this));
        voiceText.setOnLongClickListener(RightBingVoiceVoiceLongClickListener.create(this));
        titleText.setOnLongClickListener(RightBingVoiceTitleLongClickListener.create(this));
        jumpText.setOnLongClickListener(RightBingVoiceJumpLongClickListener.create(this));
    }

    /**
     * 注册点击, view间接执行
     * */
    void onContentClick(View v) {
        onSelectClick();
    }

    void onVoiceClick(View v) {
        onSelectClick();
    }

    void onTitleClick(View v) {
        onSelectClick();
    }

    void onJumpClick(View v) {
        onSelectClick();
    }


    boolean onContentLongClick(View v) {
        return selectMessage();
    }

    boolean onVoiceLongClick(View v) {
        return selectMessage();
    }

    boolean onTitleLongClick(View v) {
        return selectMessage();
    }

    boolean onJumpLongClick(View v) {
        return selectMessage();
    }

    /**
     * The long press is consumed (true) only when not in select mode; in select mode the method
     * returns false without calling the long-click listener.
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
            // While selecting, a tap toggles the select flag on the message itself and redraws the
            // marker from it.
            message.select = !message.select;
            select(message.select);
            return;
        }

        // Otherwise the bing opens through the opener, and the tap is ignored when none has been
        // set.
        if (null != chatMessageOpener) {
            chatMessageOpener.showBingMessage(message);
        }
    }



    @Override
    public void onPostMessage(PostMessage postMessage) {
        // The parent binds first; its send-status refresh finds no status view here and does
        // nothing.
        super.onPostMessage(postMessage);
        this.message = (BingVoiceMessage)postMessage;

        String domainId = message.mFromDomain;
        String userId = message.from;

        // Only a bing addressed to a discussion passes its target id as the discussion id; any
        // other target type gives null.
        String btwDiscussionId = ChatType.Discussion == message.mToType ? message.to : null;

        ContactRequest contactRequest = ContactRequest.newRequest()
                .setTextView(titleText)
                .setUserId(userId)
                .setDomainId(domainId)
                .setDiscussionId(btwDiscussionId)
                .setFormat(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));


        // BingManager fills titleText from the sender id, domain and optional discussion, using
        // the bing_msg_receive_title format.
        BingManager.getInstance().bindSenderView(contactRequest);
        // The label shows the message's duration text; tapping it behaves like any other tap on
        // the bubble.
        voiceText.setText(message.getDurationText());
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        // No send-status view exists in this layout.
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

        // The right bubble skin is applied again after the parent's normal or burn styling,
        // keeping the bubble's appearance the same in both.
        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }

    @Override
    protected void setBurnStyle() {
        super.setBurnStyle();

        ChatItemViewUtils.applyRightBubbleSkin(contentLayout);
    }
}
