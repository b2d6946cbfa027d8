/*
 * Incoming row for a voice bing message, shown as a title and a duration label. Binding casts the
 * message to BingVoiceMessage, starts the confirmation lookup, fills the title through BingManager
 * in the receive format, and writes the duration text. The tap and long-press callbacks for the
 * layout, title, duration and jump link each call one of two shared handlers. Select mode and
 * normal behaviour are therefore the same whichever part is touched.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;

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
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;

import java.util.UUID;

/**
 * 左侧bing消息
 */
public class LeftBingVoiceChatItemView extends LeftBasicUserChatItemView {
    private LinearLayout contentLayout;
    private ImageView avatarView;
    private TextView nameView;
    private ImageView selectView;
    private TextView titleView;
    private TextView voiceView;
    private TextView jumpView;
    private ImageView dotView;

    /**
     * Assigned only in onPostMessage; getMessage, the click handlers and the confirm lookup read
     * it.
     */
    private BingVoiceMessage bingVoiceMessage;


    public LeftBingVoiceChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    public LeftBingVoiceChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // Views are found before listeners are attached; reversing these calls would leave the
        // fields null when initListeners uses them.
        initListeners();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.chat_left_bing_voice_message, this);
        contentLayout = itemView.findViewById(R.id.ll_chat_left_content);
        avatarView = itemView.findViewById(R.id.chat_left_text_avatar);
        nameView = itemView.findViewById(R.id.chat_left_text_username);
        selectView = itemView.findViewById(R.id.left_text_select);
        titleView = itemView.findViewById(R.id.tv_title);
        voiceView = itemView.findViewById(R.id.tv_voice);
        jumpView = itemView.findViewById(R.id.tv_click_jump);
        dotView = itemView.findViewById(R.id.iv_dot);
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        // Returning null makes the parent's emergency label update a no-op for voice bings.
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return bingVoiceMessage;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentLayout.setOnClickListener(LeftBingVoiceItemLayoutClick.create(this));
        voiceView.setOnClickListener(LeftBingVoiceItemPlayClick.create(this));
        titleView.setOnClickListener(LeftBingVoiceItemTitleClick.create(this));
        jumpView.setOnClickListener(LeftBingVoiceItemJumpClick.create(this));
        contentLayout.setOnLongClickListener(LeftBingVoiceItemLayoutLongClick.create(this));
        voiceView.setOnLongClickListener(LeftBingVoiceItemPlayLongClick.create(this));
        titleView.setOnLongClickListener(LeftBingVoiceItemTitleLongClick.create(this));
        jumpView.setOnLongClickListener(LeftBingVoiceChatLongClickListener.create(this));
    }


    void onLayoutClick(View view) {
        handleClick();
    }

    void onVoiceClick(View view) {
        handleClick();
    }

    void onTitleClick(View view) {
        handleClick();
    }

    void onJumpClick(View view) {
        handleClick();
    }

    boolean onLayoutLongClick(View view) {
        return handleLongClick();
    }

    boolean onVoiceLongClick(View view) {
        return handleLongClick();
    }

    boolean onTitleLongClick(View view) {
        return handleLongClick();
    }

    boolean onJumpLongClick(View view) {
        return handleLongClick();
    }

    private boolean handleLongClick() {
        // Outside select mode the bing goes to chatItemLongClickListener and true consumes the
        // press; in select mode false lets the press pass on.
        if(!isSelectMode){
            chatItemLongClickListener.onBingLongClick(bingVoiceMessage);
            return true;
        } else {
            return false;
        }
    }

    private void handleClick() {
        // Taps toggle selection in select mode; otherwise the voice bing is opened through the
        // opener when one is set.
        if (isSelectMode) {
            bingVoiceMessage.select = !bingVoiceMessage.select;
            select(bingVoiceMessage.select);
        } else if (chatMessageOpener != null){
            chatMessageOpener.showBingMessage(bingVoiceMessage);
        }
    }

    @Override
    public void onPostMessage(PostMessage message) {
        // The superclass is given the raw message, so the selection mark and sender name are bound
        // before the field changes.
        super.onPostMessage(message);
        // Only a BingVoiceMessage may be bound here; anything else throws ClassCastException.
        bingVoiceMessage = (BingVoiceMessage)message;
        //初始化标题
        String discussionId = bingVoiceMessage.mToType == ChatType.Discussion ? bingVoiceMessage.to : null;
        //初始化Tag
        initConfirmTag();

        // The lookup has already started above; the title request carries the discussion id only
        // for discussion chats.
        ContactRequest request = ContactRequest.newRequest()
                .setTextView(titleView)
                .setUserId(bingVoiceMessage.from)
                .setDomainId(bingVoiceMessage.mFromDomain)
                .setDiscussionId(discussionId)
                .setFormat(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));
        // BingManager fills titleView from this request, using the sender id and domain.
        BingManager.getInstance().bindSenderView(request);
        //初始化内容

        voiceView.setText(bingVoiceMessage.getDurationText());
    }

    private void initConfirmTag() {
        // Each binding puts a new UUID tag on the dot, replacing the previous one.
        String tag = UUID.randomUUID().toString();
        dotView.setTag(tag);
        // The callback carries the tag so that onVoiceResult can tell which binding it answers.
        BingManager.getInstance().isConfirmed(bingVoiceMessage.mBingId, LeftBingVoiceChatValueCallback.create(this, tag));
    }


    void onVoiceResult(String tag, Boolean result) {
        // A stale answer is ignored: if the row was rebound after the request, the dot's tag
        // differs and nothing changes. Otherwise true (confirmed) hides the dot and false shows
        // it.
        if (tag.equals(dotView.getTag())) {
            if (result) {
                dotView.setVisibility(GONE);
            } else {
                dotView.setVisibility(VISIBLE);
            }
        }
    }

}
