/*
 * Renders a call record in a right-side bubble: the record's content text, plus a leading icon
 * chosen from the call outcome and the call type. onPostMessage stores the record as a ChatTarget
 * and sets the text and icon. Tapping the content either toggles selection in select mode or
 * passes the stored record to the opener's target callback. A long press reaches the long-click
 * listener only outside select mode. Both handlers first record the kind of press in
 * BurnStateManager. This row has no send-status view and no source view.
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
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.utils.ChatItemViewUtils;

public class RightVoipChatItemView extends RightBasicUserChatItemView {

    private ImageView avatarView;
    private TextView contentView;
    private ImageView selectView;
    /**
     * The field is typed ChatTarget but returned from getMessage as a PostMessage, so ChatTarget
     * is a PostMessage subtype; both click handlers read this field.
     */
    private ChatTarget message;

    public RightVoipChatItemView(Context context) {
        super(context);

        initViews();
        initListeners();
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return null;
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
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return message;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        contentView.setOnClickListener(RightVoipItemContentClick.create(this));
        contentView.setOnLongClickListener(RightVoipItemContentLongClick.create(this));
    }

    void onContentClick(View v) {
        BurnStateManager.getInstance().setLongClicked(false);
        if (isSelectMode) {
            // In select mode the flag on the record is flipped and passed to select, so the check
            // image matches the model.
            message.select = !message.select;
            select(message.select);
        } else {
            // Outside select mode the stored record goes to the opener's onChatTargetSelected
            // callback.
            chatMessageOpener.onChatTargetSelected(message);
        }
    }

    boolean onContentLongClick(View v) {
        BurnStateManager.getInstance().setLongClicked(true);
        boolean result = false;
        // Returning false in select mode leaves the press unconsumed, so the click on release
        // toggles selection instead.
        if (!isSelectMode) {
            chatItemLongClickListener.onChatTargetLongClick(message);
            result = true;
        }
        return result;
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.chat_right_voip_message, this);
        avatarView = (ImageView) view.findViewById(R.id.iv_chat_right_voip_avatar);
        contentView = (TextView) view.findViewById(R.id.tv_chat_right_voip_content);
        selectView = (ImageView) view.findViewById(R.id.iv_right_voip_select);
    }

    @Override
    public void onPostMessage(PostMessage message) {
        super.onPostMessage(message);
        // The cast means only ChatTarget records may be bound here; other message types throw
        // ClassCastException.
        this.message = (ChatTarget) message;
        contentView.setText(this.message.mContent);

        // The icon is a two-by-two choice. Status SUCCESS picks an accept icon, and any other
        // status, including null, picks a cancel icon. Type VIDEO picks the video icon, and
        // anything else picks the audio icon. For example, SUCCESS with VIDEO gives
        // icon_voip_video_accept, and a null status with a null type gives icon_voip_audio_cancel.
        // Calling equals on the constants keeps null fields from throwing.
        if (CallResult.SUCCESS.equals(this.message.mStatus)) {
            //通话成功
            if (VoipType.VIDEO.equals(this.message.mVoipType)) {
                contentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.icon_voip_video_accept), null, null, null);
            } else {
                contentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.icon_voip_audio_accept), null, null, null);
            }
        } else {
            //通话取消
            if (VoipType.VIDEO.equals(this.message.mVoipType)) {
                contentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.icon_voip_video_cancel), null, null, null);
            } else {
                contentView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.icon_voip_audio_cancel), null, null, null);
            }
        }
    }

    @Override
    protected void setBurnStyle() {
        // These two overrides do not call the base implementation. Both apply the same bubble
        // skin, and only the normal style also resets the text colour.
        ChatItemViewUtils.applyRightBubbleSkin(contentView);
    }

    @Override
    protected void setNormalStyle() {
        ChatItemViewUtils.applyRightBubbleSkin(contentView);
        contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
    }

}
