/*
 * Adds multi-select and avatar handling to chat rows that show a user message. onHeaderHidden and
 * onHeaderShown switch select mode on and off by showing or hiding the subclass's select image.
 * onAvatarClicked and onItemClicked either toggle the message's select flag or pass the action to
 * chatMessageOpener. Binding a message redraws the check mark from that flag, and subclasses
 * supply the select image view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.listener.ChatFooterListener;

public abstract class BasicUserChatItemView extends BasicChatItemView implements ChatFooterListener{
    /**
     * True between onHeaderHidden and the next onHeaderShown; the click handlers read it to choose
     * between toggling selection and the normal action.
     */
    protected boolean isSelectMode;

    public BasicUserChatItemView(Context context) {
        super(context);
    }

    public BasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract ImageView getSelectView();

    @Override
    protected void initListeners() {
        super.initListeners();
        getAvatarView().setOnClickListener(BasicUserChatItemClickListener.create(this));
        setOnClickListener(BasicUserChatClickListener.create(this));
    }


    void onAvatarClicked(View v) {
        // The else branch runs in select mode and also whenever no opener is set; outside select
        // mode, app senders open nothing.
        if (!isSelectMode && chatMessageOpener != null) {
            if (!ChatType.App.equals(getMessage().mFromType)) {
                chatMessageOpener.onUserAvatarClick(getMessage().from, getMessage().mFromDomain);
            }

        } else {
            getMessage().select = !getMessage().select;
            select(getMessage().select);
        }
    }

    void onItemClicked(View v) {
        if (chatMessageOpener != null) {
            // Panels are hidden on every row tap, whether or not select mode is on and even when
            // no message is bound.
            chatMessageOpener.hideAllPanels();
        }
        PostMessage chatMessage = getMessage();
        if(chatMessage!= null) {
            if (isSelectMode) {
                chatMessage.select = !chatMessage.select;
                select(chatMessage.select);
            }
        }
    }

    @Override
    public void onPostMessage(PostMessage message) {
        super.onPostMessage(message);
        // Redraws the mark from the message itself, so a reused row never keeps the previous
        // message's selection state.
        select(message.select);
    }

    @Override
    public void onHeaderShown() {
        getSelectView().setVisibility(GONE);
        isSelectMode = false;
    }

    protected void select(boolean select) {
        ImageView selectImg = getSelectView();
        if(selectImg != null) {
            if (select) {
                selectImg.setImageResource(R.mipmap.icon_selected);
            } else {
                selectImg.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        }
    }


    @Override
    public void onHeaderHidden() {
        isSelectMode = true;
        getSelectView().setVisibility(VISIBLE);
    }
}
