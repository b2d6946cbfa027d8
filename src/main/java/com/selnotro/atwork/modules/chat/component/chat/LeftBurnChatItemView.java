/*
 * Shows an incoming burn-after-reading message as the sender's avatar and name plus a fixed tap
 * hint, never the message content. The constructor inflates the layout before calling
 * initListeners, which needs contentText to exist. Taps and long presses on the hint reach
 * handleClick and handleLongClick through their listener classes. Both handlers record in
 * BurnStateManager whether the last gesture was a long press.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;

/**
 * Incoming burn-after-reading message: only a hint is shown; a tap opens it for reading.
 */
public class LeftBurnChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout contentLayout;
    private TextView contentText;
    private ImageView selectView;
    /**
     * The message bound last. Both handlers read it, so they rely on onPostMessage having run
     * first.
     */
    private PostMessage message;

    public LeftBurnChatItemView(Context context) {
        super(context);
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_burn_message, this);
        avatarView = (ImageView) view.findViewById(R.id.iv_chat_left_burn_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_chat_left_burn_username);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_tv_content);
        contentText = (TextView) view.findViewById(R.id.tv_chat_left_burn_content);
        selectView = (ImageView) view.findViewById(R.id.iv_left_burn_select);
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentText.setOnClickListener(LeftBurnChatClickListener.create(this));
        contentText.setOnLongClickListener(LeftBurnChatLongClickListener.create(this));
    }

    /**
     * The long-press flag is cleared before anything else. In select mode a tap toggles the
     * message's selection and shows the new state. Otherwise the tap goes to the chat screen's
     * opener, if one is set.
     */
    void handleClick(View v) {
        BurnStateManager.getInstance().setLongClicked(false);
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
            return;
        }
        if (null != chatMessageOpener) {
            chatMessageOpener.onPostMessageClick(message);
        }
    }

    /**
     * Returns true only when the menu listener took the press, which stops Android from also
     * delivering a click. In select mode, or with no listener, it returns false, so on release the
     * press also arrives as a click and toggles selection.
     */
    boolean handleLongClick(View v) {
        BurnStateManager.getInstance().setLongClicked(true);
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onPostLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // The message is stored before super binds, so getMessage already returns it while the
        // inherited binding runs.
        message = postMessage;
        super.onPostMessage(postMessage);
        // The hint always replaces the content here; the message text itself is only reached
        // through a tap.
        contentText.setText(R.string.burn_message_tip_click);
    }

    @Override
    protected void setNormalStyle() {
        super.setNormalStyle();
        contentLayout.setBackgroundResource(R.mipmap.bg_chat_left);
    }

    @Override
    protected void setBurnStyle() {
        super.setBurnStyle();
        // This is the same background that setNormalStyle uses, so burn mode does not change this
        // bubble.
        contentLayout.setBackgroundResource(R.mipmap.bg_chat_left);
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        // This row has no source label; the base class checks for null and skips the label.
        return null;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }
}
