/*
 * Shows a voice message bubble with its duration, an unplayed dot, a width scaled to the duration
 * and a playing animation. A tap toggles selection or starts and stops playback through
 * VoiceRecordPlayer, and this view is passed to playVoiceMessage as its listener. onInputFocus and
 * onInputBlur post tasks to the UI thread that start and stop the animation. The play and playing
 * flags live on the bound VoiceMessage, so onPostMessage rebuilds the dot and the animation from
 * them whenever the view is re-bound.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.modules.chat.listener.ChatInputListener;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;
import com.selnotro.atwork.modules.chat.search.ChatMessageService;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.utils.ToastUtils;

import java.io.File;

public class LeftVoiceChatItemView extends LeftBasicUserChatItemView implements ChatInputListener {

    private VoiceMessage voiceMessage;
    /**
     * Holds the constructor's context; playAudio uses it to build the audio file path.
     */
    private Context mContext;
    private ImageView avatarView;
    private ImageView dotView;
    private ImageView selectView;
    private TextView nameView;
    private TextView timeView;
    private View voiceView;
    private View frameLayout;
    private ImageView playingView;
    private MessageSourceView messageSourceView;

    public LeftVoiceChatItemView(Context context) {
        super(context);
        this.mContext = context;
        // Views must exist before initListeners attaches to voiceView.
        initView();
        initListeners();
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
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        // This layout has no emergency-confirm button, so the base class is given null.
        return null;
    }

    @Override
    protected PostMessage getMessage() {
        return voiceMessage;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        voiceView.setOnClickListener(LeftVoiceChatClickListener.create(this));
        voiceView.setOnLongClickListener(LeftVoiceChatLongClickListener.create(this));
    }

    void onVoiceClick(View v) {
        // Runs on every tap before the select-mode check and has no null check, so
        // chatMessageOpener must be set.
        chatMessageOpener.hideAllPanels();
        if (isSelectMode) {
            voiceMessage.select = !voiceMessage.select;
            select(voiceMessage.select);
        } else if (voiceMessage != null) {
            // While a VoIP meeting is active, playback is refused with a toast.
            if (VoipCallManager.getInstance().isInMeeting()) {
                ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
            } else {
                playAudio();
            }
        }
    }

    boolean onVoiceLongClick(View v) {
        if (!isSelectMode) {
            chatItemLongClickListener.onVoiceLongClick(voiceMessage);
        }
        // Returns true in both modes, so a long press here never also produces a click.
        return true;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_left_voice_message, this);

        avatarView = (ImageView) view.findViewById(R.id.chat_left_voice_avatar);
        nameView = (TextView) view.findViewById(R.id.chat_left_voice_username);
        timeView = (TextView) view.findViewById(R.id.chat_left_voice_time);
        selectView = (ImageView) view.findViewById(R.id.left_voice_select);
        voiceView = view.findViewById(R.id.chat_left_voice_voice);
        frameLayout = view.findViewById(R.id.chat_left_voice_framelayout);
        dotView = (ImageView) view.findViewById(R.id.chat_left_voice_dot);
        playingView = (ImageView) view.findViewById(R.id.chat_left_voice_playing);

        messageSourceView = (MessageSourceView) view.findViewById(R.id.message_srouce_from);
    }


    private void updateVoiceWidth() {
        // Width units are duration + 4, capped at 18. For example, 3 s gives 7 units, 0 s gives 4,
        // and 14 s or more gives 18; the result is then multiplied by UNIT_WIDTH.
        int width = voiceMessage.duration + 4;
        if (width > 18) {
            width = 18;
        }

        frameLayout.getLayoutParams().width = width * DensityUtils.UNIT_WIDTH;
    }

    @Override
    public void onPostMessage(PostMessage postMessage) {
        super.onPostMessage(postMessage);
        // The cast requires that only VoiceMessage instances are bound to this view.
        voiceMessage = (VoiceMessage) postMessage;
        // The dot stays visible until the message's play flag is set, which happens in playAudio.
        if (!voiceMessage.play) {
            dotView.setVisibility(VISIBLE);
        } else {
            dotView.setVisibility(GONE);
        }

        // Shows the duration followed by a double-quote mark, e.g. 5 becomes 5".
        timeView.setText(voiceMessage.duration + "\"");

        updateVoiceWidth();

        // A re-bound view restarts or stops the animation from the message's own playing flag.
        if (voiceMessage.playing) {
            onInputFocus();
        } else {
            onInputBlur();
        }
    }

    @Override
    public void onInputFocus() {
        ((Activity) getContext()).runOnUiThread(LeftVoiceChatStartTask.create(this));
    }

    void startAnimation() {
        // The animation drawable is set as the background on every start and started only if it is
        // not already running.
        playingView.setBackgroundResource(R.drawable.left_voice_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) playingView.getBackground();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    @Override
    public void onInputBlur() {
        ((Activity) getContext()).runOnUiThread(LeftVoiceChatStopTask.create(this));
    }

    void stopAnimation() {
        // Stops only when the background is still the animation drawable, then swaps in a static
        // icon.
        if (playingView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) playingView.getBackground();
            animationDrawable.stop();
            playingView.setBackgroundResource(R.mipmap.icon_sound_right_b);
        }
    }

    public void playAudio() {
        // The audio file path comes from the delivery id. A missing file forces playing to false,
        // so the tap takes the start branch.
        String path = VoiceMessage.getAmrPath(mContext, voiceMessage.deliveryId);
        File file = new File(path);
        if (!file.exists()) {
            voiceMessage.playing = false;
        }
        // Acts as a toggle: a message that is playing is stopped and its animation cleared;
        // otherwise playback starts and the message is marked played and playing.
        if (voiceMessage.playing) {
            VoiceRecordPlayer.stopPlaying();
            onInputBlur();
            voiceMessage.playing = false;
        } else {
            VoiceRecordPlayer.playVoiceMessage(getContext(), voiceMessage, false, this);

            voiceMessage.play = true;
            voiceMessage.playing = true;

            // 移除红点
            ChatMessageService.getInstance().insertMessage(getContext(), voiceMessage);

            dotView.setVisibility(GONE);
        }
    }

    @Override
    protected void setBurnStyle() {
        // The time text colour is changed before the base burn style runs.
        timeView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        super.setBurnStyle();
    }

    @Override
    protected void setNormalStyle() {
        // Resets the bubble background and time colour before the base normal style runs.
        voiceView.setBackgroundResource(R.mipmap.bg_chat_left);
        timeView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
        super.setNormalStyle();
    }
}
