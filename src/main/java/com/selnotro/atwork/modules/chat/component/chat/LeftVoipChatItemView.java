/*
 * Shows an incoming voice or video call record as a chat row and routes taps on its content
 * bubble. The constructor inflates the layout before it attaches listeners, because the listeners
 * are set on the content view that inflation finds. Each bind goes through onPostMessage, which
 * stores the message that the click handlers and getMessage read. A tap toggles selection in
 * select mode and otherwise opens the call target. A long press is handled only outside select
 * mode.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.target.ChatTarget;
import com.selnotro.atwork.infrastructure.model.voip.CallResult;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;

/**
 * Incoming record of a voice or video call; a tap calls back.
 */
public class LeftVoipChatItemView extends LeftBasicUserChatItemView {

    private ImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private ImageView selectView;
    private ChatTarget message;

    public LeftVoipChatItemView(Context context) {
        super(context);
        // Must run before initListeners, which calls setOnClickListener on contentView and would
        // fail while it is still null.
        initViews();
        initListeners();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_voip_message, this);
        avatarView = (ImageView) view.findViewById(R.id.iv_chat_left_voip_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_chat_left_voip_username);
        contentView = (TextView) view.findViewById(R.id.tv_chat_left_voip_content);
        selectView = (ImageView) view.findViewById(R.id.iv_left_voip_select);
        // The select marker starts hidden, whatever the layout sets.
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        contentView.setOnClickListener(LeftVoipChatClickListener.create(this));
        contentView.setOnLongClickListener(LeftVoipChatLongClickListener.create(this));
    }

    void onContentClick(View v) {
        // A plain tap clears the long-press flag that onContentLongClick sets.
        BurnStateManager.getInstance().setLongClicked(false);
        if (isSelectMode) {
            message.select = !message.select;
            select(message.select);
        } else if (null != chatMessageOpener) {
            chatMessageOpener.onChatTargetSelected(message);
        }
    }

    boolean onContentLongClick(View v) {
        BurnStateManager.getInstance().setLongClicked(true);
        // When this returns false, for example in select mode, Android does not consume the press,
        // so the release still fires onContentClick and toggles selection.
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onChatTargetLongClick(message);
            return true;
        }
        return false;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        // Stored before the super call so that getMessage already returns the new message while
        // the base class binds it.
        message = (ChatTarget) postMessage;
        super.onPostMessage(postMessage);
        contentView.setText(message.mContent);
        int icon;
        // Any status other than SUCCESS, including null, gets a cancel icon. For example, status
        // SUCCESS with type VIDEO gives the video accept icon, and a failed audio call gives the
        // audio cancel icon.
        if (CallResult.SUCCESS.equals(message.mStatus)) {
            icon = VoipType.VIDEO.equals(message.mVoipType) ? R.mipmap.icon_voip_video_accept : R.mipmap.icon_voip_audio_accept;
        } else {
            icon = VoipType.VIDEO.equals(message.mVoipType) ? R.mipmap.icon_voip_video_cancel : R.mipmap.icon_voip_audio_cancel;
        }
        // The icon is placed to the left of the text, and the other three sides are cleared.
        contentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), icon), null, null, null);
    }

    @Override
    protected void setNormalStyle() {
        super.setNormalStyle();
        contentView.setBackgroundResource(R.mipmap.bg_chat_left);
        contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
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
        // This row has no message source view and no emergency confirm view, so both getters
        // return null.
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
