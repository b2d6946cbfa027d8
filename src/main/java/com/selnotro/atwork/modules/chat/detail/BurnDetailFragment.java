/*
 * Displays a single text, image or voice message taken from the fragment arguments. In timed mode
 * it destroys the message with an explosion animation when a per-message countdown runs out or the
 * user leaves. onViewCreated binds the views, reads the arguments and fills the content; in timed
 * mode it also posts a receipt message and marks the message read. CountdownHandler ticks every
 * second, updating the clock and calling back into the fragment at zero. For a voice message the
 * zero tick starts playback instead, and the explosion follows when playback stops. In untimed
 * mode leaving only closes the detail view.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WaveView;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ReceiptMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MediaIdentifiable;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.CacheBytesUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FileBytesStore;
import com.selnotro.atwork.infrastructure.utils.BitmapUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.explosion.ExplosionField;
import com.selnotro.atwork.modules.bing.listener.VoicePlaybackListener;
import com.selnotro.atwork.modules.chat.dispatch.ChatListManager;
import com.selnotro.atwork.modules.chat.messaging.ChatHelper;
import com.selnotro.atwork.modules.chat.messaging.VoiceRecordPlayer;
import com.selnotro.atwork.modules.chat.receipt.ChatDataStore;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.modules.chat.messaging.BurnModeHelper;
import com.velbevan.cache.BitmapCache;
import com.selnotro.watermark.util.WatermarkRenderer;

import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

public class BurnDetailFragment extends BaseFragment {

    private ImageView backButton;
    private TextView burnTextView;
    private ItemEnlargeImageView enlargeImageView;
    private View audioPlayLayout;
    private TextView audioTimeView;
    private View voiceLayout;
    private TextView clockView;
    private RelativeLayout rootLayout;
    private WaveView waveView;
    private View watermarkView;

    /**
     * Set from the DATA_MESSAGE argument; its runtime type (TextChatMessage, ImageChatMessage or
     * VoiceMessage) chooses the layout, the view that explodes and how the countdown ends.
     */
    private PostMessage chatMessage;
    private ChatSession session;
    /**
     * Created only in timed mode by startBurnRecord, and withdrawn from OrgManager again in
     * onMessageEvent; it stays null for untimed messages.
     */
    private ReceiptMessage burnRecord;

    private CountdownHandler countdownHandler;
    private TextView audioPlayTipView;
    /**
     * Guards explodeMessage so that repeated triggers (timer, back button, back press, audio end)
     * explode the message and schedule finishing only once.
     */
    private boolean exploded = false;
    /**
     * True from the first audio tap until playback ends in untimed mode; in timed mode it is never
     * reset, so the audio cannot be replayed.
     */
    private boolean playStarted = false;
    /**
     * Starts true but is overwritten in loadArguments by BurnModeHelper.isTimedBurn before
     * anything in onViewCreated reads it.
     */
    private boolean timed = true;
    private View maskLayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_burn_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters: loadArguments sets chatMessage, timed and countdownHandler, which
        // refreshContent and the timed block below read, and the views must already be bound for
        // refreshContent to fill them.
        bindViews(view);
        bindListeners();
        loadArguments();
        refreshContent();

        // Only timed messages get a receipt and are marked read on open; untimed ones do neither
        // here.
        if (timed) {
            startBurnRecord();
            ChatHelper.markAsRead(chatMessage);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops voice playback when the fragment stops, so audio does not continue behind another
        // screen.
        VoiceRecordPlayer.stopPlaying();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks, so the handler does not update the clock or explode the
        // message after the fragment is destroyed.
        releaseResources();
    }

    /**
     * The receipt covers only this message's delivery id and is kept in burnRecord so it can be
     * withdrawn if an event for the message arrives.
     */
    private void startBurnRecord() {
        burnRecord = ChatListManager.createReceiptMessage(getActivity(), session, CollectionUtils.toList(chatMessage.deliveryId), 1);
        OrgManager.getInstance().addMessage(getActivity(), burnRecord);
    }

    private void bindViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        burnTextView = (TextView) view.findViewById(R.id.tv_burn_text);
        voiceLayout = view.findViewById(R.id.rl_voice);
        audioPlayLayout = view.findViewById(R.id.ll_audio_play);
        audioTimeView = (TextView) view.findViewById(R.id.tv_audio_time);
        audioPlayTipView = (TextView) view.findViewById(R.id.tv_audio_play_tip);
        waveView = (WaveView) view.findViewById(R.id.waveview);
        enlargeImageView = (ItemEnlargeImageView) view.findViewById(R.id.iv_img_show);
        clockView = (TextView) view.findViewById(R.id.tv_clock);
        watermarkView = view.findViewById(R.id.v_watermark_bg);
        // getView() is already set here because onViewCreated runs after onCreateView returns, so
        // this lookup searches the same inflated hierarchy as the others.
        maskLayer = getView().findViewById(R.id.v_mask_layer);
        enlargeImageView.setScaleGesture();
    }

    private void bindListeners() {
        backButton.setOnClickListener(BurnMessageClickListener.create(this));
        audioPlayLayout.setOnClickListener(BurnDetailClickListener.create(this));
    }

    void onBackButtonClick(View v) {
        onBurnTriggered();
    }

    /**
     * CountdownHandler also calls this with a null view when a timed voice countdown reaches zero,
     * so v must not be used. playStarted makes a second call do nothing while playback runs.
     */
    void onAudioClick(View v) {
        if (!playStarted) {
            playStarted = true;
            playAudio((VoiceMessage) chatMessage);
        }
    }

    private void playAudio(VoiceMessage chatMessage) {
        // The start and stop callbacks move to the UI thread with runOnUiThread before touching
        // views. They do so only while isAdded() is true, because getActivity() returns null once
        // the fragment is detached.
        VoiceRecordPlayer.playBingMessage(getActivity(), chatMessage, new RecordStatusListener() {
            @Override
            public void start() {
                if(isAdded()) {
                    getActivity().runOnUiThread(CallbackRunnable.create(this));
                }
            }

            @Override
            void runCallback() {
                startAudioWave();
            }


            @Override
            void stop(MediaIdentifiable mediaIdentifiable) {
                if(isAdded()) {
                    getActivity().runOnUiThread(StatusRunnable.create(this));
                }
            }


            // When playback ends, a timed message explodes; an untimed one resets the animation
            // and clears playStarted so the user can play it again.
            @Override
            void updateStatus() {
                onVoicePlayEnded(getActivity());

                if (timed) {
                    explodeAfterAudio();
                } else {
                    stopAudioAnimation();
                    playStarted = false;
                }
            }
        });

    }

    /**
     * Shared by the back button and the system back press: timed messages explode, untimed ones
     * only close the detail view.
     */
    private void onBurnTriggered() {
        if (timed) {
            explodeMessage();
        } else {
            dismissDetail();
        }
    }

    private void dismissDetail() {
        closeDetail(true);
    }


    private void explodeMessage() {
        // exploded is set before any other work, so a second trigger during the animation has no
        // effect.
        if (!exploded) {
            exploded = true;
            // Cancelling the countdown stops further clock updates and a later zero tick once the
            // message is already gone.
            countdownHandler.cancelCountdown();
            clockView.setVisibility(View.GONE);

            ExplosionField explosionField = ExplosionField.attachTo(getActivity());
            if (chatMessage instanceof TextChatMessage) {
                explosionField.explodeView(burnTextView);
            } else if (chatMessage instanceof ImageChatMessage) {
                explosionField.explodeView(enlargeImageView);
            } else if (chatMessage instanceof VoiceMessage) {
                // Voice playback and its wave animation stop before the audio layout explodes.
                VoiceRecordPlayer.stopPlaying();
                stopAudioAnimation();

                explosionField.explodeView(audioPlayLayout);
            }

            // Finishing is posted on the root layout 1000 ms later, so the explosion runs before
            // FinishRunnable.
            rootLayout.postDelayed(FinishRunnable.create(this), 1000l);

            // The burn is reported right away, without waiting for the delayed finish.
            ChatListManager.notifyBurnDone(getActivity());
        }
    }

    private void initState() {

    }

    private void releaseResources() {
        if (null != countdownHandler) {
            countdownHandler.cancelCountdown();
        }
    }

    private void loadArguments() {
        // The fragment expects arguments holding DATA_MESSAGE and DATA_SESSION; the rest of setup
        // reads chatMessage without a null check.
        Bundle args = getArguments();
        if (args != null) {
            chatMessage = (PostMessage) args.getSerializable("DATA_MESSAGE");

            String chatId = args.getString("DATA_SESSION");
            session = ChatDataStore.getInstance().getSession(chatId, null);

            // The handler is built in untimed mode too, so later cancelCountdown calls find it in
            // both modes; it ticks only after startCountdown is called.
            countdownHandler = new CountdownHandler(this, chatMessage);
            timed = BurnModeHelper.isTimedBurn(chatMessage);

            if (timed) {
                // Ticks run on the main thread because the handler was created there, and the
                // first one arrives one second later.
                countdownHandler.startCountdown();
            }
        }
    }

    private void refreshContent() {
        // The limit is shown as whole seconds; for example, getBurnSeconds() of 10 puts "10" on
        // the clock and in the voice tip.
        String timeLimit =  "" + chatMessage.getBurnSeconds();
        if (timed) {
            setClockText(timeLimit);
            clockView.setVisibility(View.VISIBLE);
        } else {
            clockView.setVisibility(View.GONE);
        }

        // A message of any other type leaves every content view as the layout inflated it.
        if (chatMessage instanceof TextChatMessage) {
            bindTextContent();
        } else if (chatMessage instanceof ImageChatMessage) {
            bindImageContent();
        } else if (chatMessage instanceof VoiceMessage) {
            bindAudioContent(timeLimit);
        }
    }

    private void bindAudioContent(String timeLimit) {
        VoiceMessage chatMessage = (VoiceMessage) this.chatMessage;

        if (timed) {
            audioPlayTipView.setVisibility(View.VISIBLE);
            audioPlayTipView.setText(getString(R.string.burn_audio_play_tip, timeLimit));
        } else {
            audioPlayTipView.setVisibility(View.GONE);
        }

        // The duration is shown with a trailing double quote; for example, 7 becomes 7".
        audioTimeView.setText(chatMessage.duration + "\"");
        showAudioLayout();
    }

    private void bindImageContent() {
        ImageChatMessage chatMessage = (ImageChatMessage) this.chatMessage;

        // GIFs go through GifDrawable so they animate; other images are decoded into a static
        // bitmap.
        if(chatMessage.isGif) {
            loadGif(chatMessage, enlargeImageView);
        } else {
            loadImage(chatMessage, enlargeImageView);
        }

        showImageLayout();
        applyWatermark();
    }

    private void bindTextContent() {
        TextChatMessage chatMessage = (TextChatMessage) this.chatMessage;

        showTextLayout();
        burnTextView.setText(chatMessage.text);
        applyWatermark();
    }

    /**
     * Undoes startAudioWave: stops the wave, restores the round clock background and hides the
     * tip.
     */
    private void stopAudioAnimation() {
        waveView.stop();
        audioPlayLayout.setBackgroundResource(R.drawable.round_burn_mode_time_clock);
        audioPlayTipView.setVisibility(View.GONE);
    }

    private void applyWatermark() {
        // The comparison ignores case, so "SHOW" also enables the watermark; any other value
        // leaves the watermark view as inflated.
        if ("show".equalsIgnoreCase(AppConfig.getInstance().getWatermarkStatus())) {
            watermarkView.setVisibility(View.VISIBLE);
            int color = ColorUtils.setAlphaComponent(ContextCompat.getColor(getActivity(), R.color.watermark_text_color), 76);         //30%透明度
            WatermarkRenderer.drawWatermark(getActivity(), watermarkView, Color.WHITE, color);
        }
    }

    private void showAudioLayout() {
        burnTextView.setVisibility(View.GONE);
        enlargeImageView.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.VISIBLE);
        // Keeps the tip's visibility consistent with timed, matching the text bindAudioContent has
        // just set.
        audioPlayTipView.setVisibility(timed ? View.VISIBLE : View.GONE);
    }

    private void showImageLayout() {
        burnTextView.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        audioPlayTipView.setVisibility(View.GONE);
        enlargeImageView.setVisibility(View.VISIBLE);
    }

    private void showTextLayout() {
        burnTextView.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.GONE);
        enlargeImageView.setVisibility(View.GONE);
        audioPlayTipView.setVisibility(View.GONE);
    }

    /**
     * Runs when playback actually starts. The countdown is cancelled so the timer cannot explode
     * the message mid-playback, and the clock, tip and background are cleared so only the wave
     * shows.
     */
    private void startAudioWave() {
        countdownHandler.cancelCountdown();
        clockView.setVisibility(View.GONE);
        audioPlayTipView.setVisibility(View.GONE);
        ViewUtils.setBackground(audioPlayLayout, null);
        // The maximum radius is 120 dp converted to pixels for the screen density; for example,
        // 120 dp is 360 px at density 3.0.
        waveView.setMaxRadius(DensityUtils.dip2px(getActivity(), 120.0F));
        waveView.setColor(ContextCompat.getColor(getActivity(), R.color.burn_mode_time_clock_bg));
        waveView.start();
    }

    private void explodeAfterAudio() {
        explodeMessage();

    }

    private void loadImage(ImageChatMessage imageMessage, ImageView imageView) {
        // Full-size bitmaps are cached under the delivery id plus "-original"; for example, id abc
        // uses the key abc-original.
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(imageMessage.deliveryId + "-original");

        if(bitmap == null) {
            byte[] bytes = FileBytesStore.getBytes(getActivity(), imageMessage.deliveryId);
            // An empty byte array skips decoding and falls through to the thumbnail.
            if(bytes.length != 0) {
                bitmap = BitmapUtils.decodeBitmap(bytes);

                if(bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            // Reached when the cache missed and the stored bytes were empty or undecodable; the
            // message's thumbnail bytes are shown instead.
            if(bitmap == null) {
                Bitmap smallBitmap = BitmapUtils.decodeBitmap(imageMessage.thumbnails);
                imageView.setImageBitmap(smallBitmap);
            }

        } else {
            imageView.setImageBitmap(bitmap);
        }

    }

    private void loadGif(final ImageChatMessage imageMessage, ImageView imageView) {
        try {
            // Full GIF bytes are looked up by both delivery id and media id through
            // loadBytesWithFallback.
            byte[] bytes = CacheBytesUtils.loadBytesWithFallback(mActivity, imageMessage.deliveryId, imageMessage.mediaId);
            final Bitmap smallBitmap = BitmapCache.getInstance().loadBitmap(mActivity, imageMessage.deliveryId, imageMessage.mediaId, true, imageMessage.thumbnails);
            // The thumbnail is set first, so it stays visible if building the GifDrawable throws
            // IOException.
            imageView.setImageBitmap(smallBitmap);
            GifDrawable gifFromBytes = new GifDrawable(bytes);
            Bitmap b = gifFromBytes.getCurrentFrame();
            imageView.setImageBitmap(b);
            imageView.setImageDrawable(gifFromBytes);
            b.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setClockText(String text) {
        clockView.setText(text);
    }

    @Override
    protected void onDetailHidden() {

    }

    @Override
    protected boolean onBackPressed() {
        // System back presses go through onBurnTriggered, so leaving with the back key also
        // destroys a timed message.
        onBurnTriggered();
        return false;
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0 for both animations turns off the activity's transition animation when it
        // finishes.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onMessageEvent(EventPost post) {
        // Only events that name this message's delivery id are handled; null and all other events
        // are ignored.
        if (null != post && post.containsEnvId(chatMessage.deliveryId)) {
            countdownHandler.cancelCountdown();

            if(playStarted) {
                VoiceRecordPlayer.stopPlaying();
            }

            // burnRecord is null unless a receipt was created in timed mode, so untimed messages
            // have nothing to withdraw.
            if (null != burnRecord) {
                OrgManager.getInstance().removeMessages(AtworkApplication.appContext, CollectionUtils.toList(burnRecord.deliveryId));
            }

            // handleEventPost needs a live activity, so it is skipped once the fragment is
            // detached.
            if(isAdded()) {
                handleEventPost(getActivity(), post);
            }
        }
    }

    @Override
    public void onDetailCovered() {
        super.onDetailCovered();

        // The mask layer is hidden while another detail covers this one and shown again in
        // onDetailRevealed.
        maskLayer.setVisibility(View.GONE);
    }

    @Override
    public void onDetailRevealed() {
        super.onDetailRevealed();

        maskLayer.setVisibility(View.VISIBLE);
    }

    // Ticks once per second, updating the clock until the burn time has run out.
    private static class CountdownHandler extends Handler {

        private long remainingMillis = 0;
        private WeakReference<BurnDetailFragment> fragmentRef;
        private PostMessage burnMessage;

        /**
         * The total time is read from the message once; for example, 5 burn seconds give 5000 ms.
         * The fragment is held weakly so that queued ticks do not keep it in memory.
         */
        public CountdownHandler(BurnDetailFragment activity, PostMessage burnMessage) {
            this.burnMessage = burnMessage;
            fragmentRef = new WeakReference<>(activity);
            remainingMillis = this.burnMessage.getBurnSeconds() * 1000l;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick queues the next one before decrementing. With 5000 ms the clock reads 4,
            // 3, 2, 1, 0 over five seconds, and dispatchFinish runs at 0. The tick already queued
            // then finds remainingMillis not above 0 and stops.
            if (msg.what == 0 && 0 < remainingMillis) {
                startCountdown();
                remainingMillis -= 1000l;
                LogUtil.e("burn", "time clock left -> " + (remainingMillis / 1000));
                // If the fragment has been collected, the countdown keeps running to zero without
                // updating anything.
                BurnDetailFragment activity = fragmentRef.get();
                if (null != activity) {
                    activity.setClockText((remainingMillis / 1000) + "");
                    if(0l == remainingMillis) {
                        dispatchFinish(activity);
                    }
                }
            }
        }

        private void dispatchFinish(BurnDetailFragment activity) {
            // At zero a voice message starts playing instead of exploding, and the explosion
            // follows when playback stops; other types explode at once.
            if(burnMessage instanceof VoiceMessage) {
                activity.onAudioClick(null);
            } else {
                activity.explodeMessage();
            }
        }

        public void startCountdown() {
            this.sendEmptyMessageDelayed(0, 1000);
        }

        public void cancelCountdown() {
            // Ticks are the only messages, all with what 0, so this removes every pending tick.
            this.removeMessages(0);
        }
    }

}
