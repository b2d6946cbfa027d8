/*
 * Shows a received multipart chat message as a left-hand chat row, with avatar, sender name, a
 * title built by ChatMessageHelper and the message's mContent text. The constructor inflates the
 * layout and then wires listeners; onPostMessage binds each new message and stores it for the
 * click handlers. Taps and long presses on the content area either toggle the message's selection
 * in select mode or pass the message to the opener or long-click listener.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.ChatMessageHelper;

public class LeftMultipartChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;


    private TextView nameView;





    private TextView titleView;

    private TextView contentView;

    private LinearLayout contentLayout;

    private ImageView selectView;

    /**
     * Set only by onPostMessage and null before it, so every handler that reads it relies on a
     * message having been bound first.
     */
    private MultipartChatMessage message;


    /**
     * initViews must run before initListeners, because initListeners dereferences avatarView and
     * contentLayout.
     */
    public LeftMultipartChatItemView(Context context) {
        super(context);
        initViews();
        initListeners();
    }


    @Override
    protected ImageView getAvatarView() {
        return this.avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        // This layout has no message source view, so null is returned here and from
        // getConfirmEmergencyView.
        return null;
    }

    @Override
    protected TextView getNameView() {
        return this.nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        this.avatarView.setOnClickListener(LeftMultipartChatItemClickListener.create(this));
        this.avatarView.setOnLongClickListener(LeftMultipartChatItemLongClickListener.create(this));
        // The content area gets its own click and long-click handlers, while taps elsewhere on the
        // row go to onItemClick through the row's own listener.
        setupContentClick();
        setupContentLongClick();
        this.setOnClickListener(MultipartChatClickListener.create(this));
    }

    void onAvatarClick(View v) {
        // Avatar taps do nothing when the sender type is App, when in select mode, or when no
        // opener is attached.
        if (!ChatType.App.equals(this.message.mFromType) && !isSelectMode && chatMessageOpener != null) {
            chatMessageOpener.onUserAvatarClick(this.message.from, this.message.mFromDomain);
        }
    }

    boolean onAvatarLongClick(View v) {
        // Only messages sent to a Discussion forward the long press, but true is returned in every
        // case so the press is always consumed.
        if(ChatType.Discussion.equals(message.mToType) && !isSelectMode && chatMessageOpener != null) {
            chatMessageOpener.onUserAvatarLongClick(this.message.from, this.message.mFromDomain);
        }

        return true;
    }

    void onItemClick(View v) {
        // Open panels are closed on every row tap; selection toggles only in select mode.
        chatMessageOpener.hideAllPanels();
        if(isSelectMode) {
            // Selection state lives on the message and select() is passed the new value, e.g. a
            // message with select false becomes true and select(true) is called.
            message.select = !message.select;
            select(message.select);
        }
    }

    private void setupContentLongClick() {
        this.contentLayout.setOnLongClickListener(MultipartChatLongClickListener.create(this));
    }

    boolean onContentLongClick(View view) {
        return handleLongPress();
    }

    private void setupContentClick() {
        this.contentLayout.setOnClickListener(MultipartChatActionClickListener.create(this));
    }

    void onContentClick(View v) {
        handleClick();
    }


    private void handleClick() {
        // Clears the long-click flag on the BurnStateManager singleton, which handleLongPress
        // sets, before choosing between toggling selection and handing the message to the opener.
        BurnStateManager.getInstance().setLongClicked(false);
        if(isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else {
            chatMessageOpener.playAudioMessage(message);
        }
    }

    private boolean handleLongPress() {
        // The flag is set even when the press is not handled; outside select mode the press is
        // consumed, in select mode false leaves it unconsumed.
        BurnStateManager.getInstance().setLongClicked(true);
        if(!isSelectMode) {
            chatItemLongClickListener.onAudioLongClick(message);
            return true;
        }else {
            return false;
        }
    }


    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated layout to the row itself, so the lookups
        // below find its children.
        View view = inflater.inflate(R.layout.chat_left_multipart_message, this);

        this.avatarView = (ImageView) view.findViewById(R.id.chat_left_multipart_avatar);
        this.nameView = (TextView) view.findViewById(R.id.chat_left_multipart_username);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.ll_chat_left_content);
        this.titleView = (TextView) view.findViewById(R.id.tv_multipart_title);
        this.contentView = (TextView) view.findViewById(R.id.tv_multipart_content);
        this.selectView = (ImageView) view.findViewById(R.id.left_multipart_select);

        // The selection indicator starts hidden.
        selectView.setVisibility(GONE);
    }


    @Override
    public void onPostMessage(PostMessage chatMessage) {
        super.onPostMessage(chatMessage);
        // The base handling runs first with the generic message; the cast then fails with
        // ClassCastException if any other message type is bound.
        this.message = (MultipartChatMessage) chatMessage;
        titleView.setText(ChatMessageHelper.buildTitle(this.message));
        contentView.setText(this.message.mContent);
    }

    @Override
    protected void setNormalStyle() {
        contentLayout.setBackgroundResource(R.mipmap.bg_chat_left);
    }
}
