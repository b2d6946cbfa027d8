/*
 * Draws one sent voice message. The bubble's width grows with the duration, and a tap plays or
 * stops the clip through VoiceRecordPlayer. This view is handed to the player as its
 * ChatInputListener, so the player's onInputFocus and onInputBlur calls switch the playing
 * animation on and off. Both post small runnables to the UI thread, which call refreshPlaying or
 * refreshStopped. The playing flag lives on the message itself, so when a row is rebound
 * onPostMessage restores the right animation state from it.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.listener.ChatInputListener;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.File;

/**
 * Sent voice message: its length in a bubble that grows with it; a tap plays or stops it, with the
 * playing animation while it plays.
 */
public class RightVoiceChatItemView extends RightBasicUserChatItemView implements ChatInputListener {

    private ImageView avatarView;
    private ImageView selectView;
    private TextView timeView;
    private View voiceView;
    private View frameLayout;
    private ImageView playingView;
    private ChatSendStatusView sendStatusView;
    private MessageSourceView messageSourceView;
    private VoiceMessage voiceMessage;

    public RightVoiceChatItemView(Context context) {
        super(context);
        // initView must come before initListeners, because the listeners go onto frameLayout and
        // voiceView, which only initView fills.
        initView();
        initListeners();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_right_voice_message, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_voice_avatar);
        timeView = (TextView) view.findViewById(R.id.chat_right_voice_time);
        selectView = (ImageView) view.findViewById(R.id.right_voice_select);
        voiceView = view.findViewById(R.id.chat_right_voice_voice);
        frameLayout = view.findViewById(R.id.chat_right_voice_framelayout);
        playingView = (ImageView) view.findViewById(R.id.chat_right_voice_playing);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_voice_send_status);
        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
        selectView.setVisibility(GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // A tap on the surrounding frame reaches onLayoutClick, which only calls onContentClick,
        // so the frame and the bubble behave the same.
        frameLayout.setOnClickListener(RightVoiceItemLayoutClick.create(this));
        voiceView.setOnClickListener(RightVoiceItemContentClick.create(this));
        voiceView.setOnLongClickListener(RightVoiceItemContentLongClick.create(this));
    }

    void onLayoutClick(View view) {
        onContentClick(view);
    }

    void onContentClick(View view) {
        // Clears the long-click flag in BurnStateManager; onContentLongClick sets it, so it tells
        // which gesture came last.
        BurnStateManager.getInstance().setLongClicked(false);
        if (null != chatMessageOpener) {
            // Open panels are closed before any selection or playback, so every tap on the bubble
            // also closes them.
            chatMessageOpener.hideAllPanels();
        }
        // In select mode the tap only toggles selection; playback is skipped.
        if (isSelectMode) {
            voiceMessage.select = !voiceMessage.select;
            select(voiceMessage.select);
        } else if (null != voiceMessage) {
            // During a VoIP meeting playback is refused and a toast explains why, so the meeting
            // audio is left alone.
            if (VoipCallManager.getInstance().isInMeeting()) {
                ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            } else {
                playAudio();
            }
        }
    }

    boolean onContentLongClick(View view) {
        BurnStateManager.getInstance().setLongClicked(true);
        // Unlike the other item views, this returns true even when no listener took the press, so
        // a long press on the bubble is always consumed.
        if (!isSelectMode && null != chatItemLongClickListener) {
            chatItemLongClickListener.onVoiceLongClick(voiceMessage);
        }
        return true;
    }

    private void playAudio() {
        // The clip is looked up by deliveryId under the player's AMR path. A missing file resets
        // the playing flag, so the tap goes to the start branch below and does not try to stop.
        File file = new File(VoiceMessage.getAmrPath(getContext(), voiceMessage.deliveryId));
        if (!file.exists()) {
            voiceMessage.playing = false;
        }
        // Toggles playback. If the clip is playing, the player is stopped, the animation is
        // stopped through onInputBlur and the flag is cleared. Otherwise playback starts with this
        // view as its listener and the flag is set.
        if (voiceMessage.playing) {
            VoiceRecordPlayer.stopPlaying();
            onInputBlur();
            voiceMessage.playing = false;
        } else {
            VoiceRecordPlayer.playVoiceMessage(getContext(), voiceMessage, false, this);
            voiceMessage.playing = true;
        }
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        voiceMessage = (VoiceMessage) postMessage;
        super.onPostMessage(postMessage);
        // The duration is shown with a trailing double quote; for example, 5 reads 5".
        timeView.setText(voiceMessage.duration + "\"");
        // The bubble is duration + 4 units wide, capped at 18 units. So 3 seconds gives 7 units,
        // 14 seconds reaches the cap of 18, and anything longer stays at 18.
        int width = Math.min(voiceMessage.duration + 4, 18);
        frameLayout.getLayoutParams().width = width * DensityUtils.UNIT_WIDTH;
        // A reused row reads the playing flag from the message to start or stop the animation, so
        // the animation follows the clip and not the row.
        if (voiceMessage.playing) {
            onInputFocus();
        } else {
            onInputBlur();
        }
    }

    @Override
    public void onInputFocus() {
        ((Activity) getContext()).runOnUiThread(RightVoiceItemRefreshPlaying.create(this));
    }

    @Override
    public void onInputBlur() {
        ((Activity) getContext()).runOnUiThread(RightVoiceItemRefreshStopped.create(this));
    }

    void refreshPlaying() {
        // The animation drawable is set again each time, and it is started only if it is not
        // already running, so repeated focus calls do not restart it.
        playingView.setBackgroundResource(R.drawable.right_voice_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) playingView.getBackground();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    void refreshStopped() {
        // The drawable is stopped only if it is an animation; then the still icon replaces it.
        if (playingView.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) playingView.getBackground()).stop();
        }
        playingView.setBackgroundResource(R.mipmap.icon_sound_left_b);
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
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
        return messageSourceView;
    }

    @Override
    protected PostMessage getMessage() {
        return voiceMessage;
    }
}
