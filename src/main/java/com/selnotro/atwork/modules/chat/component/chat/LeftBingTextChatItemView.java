/*
 * Incoming row for a text bing message. onPostMessage keeps the message as a BingTextMessage,
 * fills the title through BingManager with the sender's name in a receive format, and shows the
 * text. It also asks BingManager whether the bing is confirmed, and handleResult shows or hides a
 * dot when it is given the answer for the current tag. The tap and long-press callbacks for the
 * layout, title, text and jump link each call one shared handler, which toggles selection, opens
 * the bing or reports the long press.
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
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;

import java.util.UUID;

public class LeftBingTextChatItemView extends LeftBasicUserChatItemView {
    private LinearLayout contentLayout;
    private ImageView avatarView;
    private TextView nameView;
    private ImageView selectView;
    private TextView titleView;
    private TextView contentView;
    private TextView jumpView;
    private ImageView dotView;

    /**
     * Set only by onPostMessage; getMessage and every handler read this field.
     */
    private BingTextMessage bingTextMessage;


    public LeftBingTextChatItemView(Context context) {
        super(context);
        // initView must come first, because initListeners attaches listeners to the views it
        // finds.
        initView();
        initListeners();
    }

    public LeftBingTextChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListeners();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.chat_left_bing_text_message, this);
        contentLayout = itemView.findViewById(R.id.ll_chat_left_content);
        avatarView = itemView.findViewById(R.id.chat_left_text_avatar);
        nameView = itemView.findViewById(R.id.chat_left_text_username);
        selectView = itemView.findViewById(R.id.left_text_select);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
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
        // This layout has no emergency label, so updateConfirmEmergency skips this row.
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return bingTextMessage;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentLayout.setOnClickListener(LeftBingTextItemLayoutClick.create(this));
        contentView.setOnClickListener(this::onContentClick);
        titleView.setOnClickListener(LeftBingTextItemTitleClick.create(this));
        jumpView.setOnClickListener(LeftBingTextItemJumpClick.create(this));
        contentLayout.setOnLongClickListener(LeftBingTextItemLayoutLongClick.create(this));
        contentView.setOnLongClickListener(LeftBingTextItemContentLongClick.create(this));
        titleView.setOnLongClickListener(LeftBingTextItemTitleLongClick.create(this));
        jumpView.setOnLongClickListener(LeftBingTextItemJumpLongClick.create(this));
    }


    void onLayoutClick(View view) {
        handleClick();
    }

    void onContentClick(View view) {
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

    boolean onContentLongClick(View view) {
        return handleLongClick();
    }

    boolean onTitleLongClick(View view) {
        return handleLongClick();
    }

    boolean onJumpLongClick(View view) {
        return handleLongClick();
    }

    private boolean handleLongClick() {
        // In select mode false is returned, leaving the long press unconsumed; otherwise the
        // listener gets the bing and the press is consumed.
        if(!isSelectMode){
            chatItemLongClickListener.onBingLongClick(bingTextMessage);
            return true;
        } else {
            return false;
        }
    }

    private void handleClick() {
        // Select mode toggles the message's select flag and redraws the mark; otherwise the bing
        // opens only if an opener is set.
        if (isSelectMode) {
            bingTextMessage.select = !bingTextMessage.select;
            select(bingTextMessage.select);
        } else if (chatMessageOpener != null){
            chatMessageOpener.showBingMessage(bingTextMessage);
        }
    }

    @Override
    public void onPostMessage(PostMessage message) {
        // The parent binding runs first with the passed message, before the field is updated.
        super.onPostMessage(message);
        // The cast fails for any message that is not a BingTextMessage, so this row must only be
        // bound to text bings.
        bingTextMessage = (BingTextMessage)message;
        //初始化标题
        String discussionId = bingTextMessage.mToType == ChatType.Discussion ? bingTextMessage.to : null;

        // discussionId is the target id only for discussion chats and null otherwise; it goes into
        // the request that BingManager uses to fill the title.
        ContactRequest request = ContactRequest.newRequest()
                .setTextView(titleView)
                .setUserId(bingTextMessage.from)
                .setDomainId(bingTextMessage.mFromDomain)
                .setDiscussionId(discussionId)
                .setFormat(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));

        BingManager.getInstance().bindSenderView(request);

        //初始化Tag
        initConfirmTag();
        //初始化内容
        contentView.setText(bingTextMessage.mContent);
    }

    private void initConfirmTag() {
        // A fresh random tag for each binding marks which request the dot belongs to.
        String tag = UUID.randomUUID().toString();
        dotView.setTag(tag);
        BingManager.getInstance().isConfirmed(bingTextMessage.mBingId, LeftBingTextItemCallback.create(this, tag));
    }

    void handleResult(String tag, Boolean result) {
        // Answers whose tag no longer matches are dropped. For example, bind bing A (tag t1), then
        // rebind to B (tag t2), and A's late answer carrying t1 leaves the dot alone.
        if (tag.equals(dotView.getTag())) {
            // Confirmed hides the dot and unconfirmed shows it.
            if (result) {
                dotView.setVisibility(GONE);
            } else {
                dotView.setVisibility(VISIBLE);
            }
        }
    }
}
