/*
 * Shows one PostMessage, read from the arguments under "DATA_MESSAGE", and closes at once when
 * none is there. bindMessage picks what to show from the message's runtime type. Each button's
 * listener reports the click and then calls back into one of the on*Click methods here.
 * Translation runs through TranslateManager with a callback. Voice-to-text starts in
 * onVoiceToTextClick; onContentResult then receives base64 audio, decodes it and feeds it to a
 * SpeechRecognizer, whose partial results are appended and shown as they arrive.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceMessage;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.chat.messaging.MediaUploadHelper;
import com.selnotro.atwork.modules.chat.messaging.TextMessageHelper;
import com.selnotro.atwork.modules.chat.messaging.TextTranslateHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ChatImageLoader;
import com.selnotro.translate.TranslateCallback;
import com.selnotro.translate.TranslateManager;
import com.selnotro.xunfei.IatResultParser;

/**
 * One message over the whole screen ("DATA_MESSAGE"): a text with its links, a picture, or a voice
 * message turned into text by the speech engine. The text can be copied and translated.
 */
public class MsgContentDetailFragment extends BaseFragment {

    /**
     * Code the speech engine gave when it was created; ErrorCode.SUCCESS when it can be used.
     */
    private static volatile int sSpeechInitCode = -1;

    /**
     * This field is set once in onViewCreated. Its runtime type decides the layout in bindMessage
     * and whether translate or voice-to-text do anything at all.
     */
    private PostMessage message;

    private TextView contentView;
    private TextView translateView;
    private ImageView imageView;
    private TextView voiceToTextView;

    /**
     * The recognizer is created lazily on the first onContentResult and reused by later ones.
     * onDestroyView cancels and destroys it.
     */
    private SpeechRecognizer recognizer;

    /**
     * Stores the speech engine's init code. A code other than SUCCESS makes every later
     * onContentResult fail at once, while the starting value of -1 lets recognition go ahead.
     * Because the field is volatile, a write from any thread is seen by the UI thread.
     */
    static void onSpeechInit(int code) {
        sSpeechInitCode = code;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_content_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View backView = view.findViewById(R.id.iv_content_detail_back);
        contentView = (TextView) view.findViewById(R.id.tv_content_detail_text);
        translateView = (TextView) view.findViewById(R.id.tv_content_detail_translate);
        imageView = (ImageView) view.findViewById(R.id.iv_content_detail_image);
        View copyView = view.findViewById(R.id.tv_content_detail_copy);
        View translateButton = view.findViewById(R.id.tv_content_detail_translate_button);
        voiceToTextView = (TextView) view.findViewById(R.id.tv_content_detail_voice_to_text);

        // Listeners are attached before the arguments are checked, so they exist even when the
        // fragment finishes right away.
        backView.setOnClickListener(DetailBackClickListener.create(this));
        contentView.setOnClickListener(DetailContentClickListener.create(this));
        copyView.setOnClickListener(DetailCopyClickListener.create(this));
        translateButton.setOnClickListener(DetailTranslateClickListener.create(this));
        voiceToTextView.setOnClickListener(DetailVoiceToTextClickListener.create(this));

        Bundle args = getArguments();
        // The value is cast straight to PostMessage; missing arguments and a missing key both lead
        // to null.
        message = null == args ? null : (PostMessage) args.getSerializable("DATA_MESSAGE");
        if (null == message) {
            // The early return keeps bindMessage from ever running with a null message.
            finish();
            return;
        }
        bindMessage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != recognizer) {
            // cancel comes before destroy so that any recognition session still running is stopped
            // before the recognizer is released.
            recognizer.cancel();
            recognizer.destroy();
        }
    }

    private void bindMessage() {
        // The image and the voice button are hidden first, and each branch then shows only what
        // its type needs.
        imageView.setVisibility(View.GONE);
        voiceToTextView.setVisibility(View.GONE);
        if (message instanceof TextChatMessage) {
            TextChatMessage text = (TextChatMessage) message;
            contentView.setText(BurnStateManager.getInstance().buildSpannableText(getActivity(), contentView, TextMessageHelper.getDisplayText(text)));
            // A translation is shown only when the message is marked as showing it and the stored
            // result is non-empty.
            if (text.isTranslationShown() && !StringUtils.isEmpty(text.getTranslationResult())) {
                translateView.setVisibility(View.VISIBLE);
                translateView.setText(text.getTranslationResult());
            }
        } else if (message instanceof ImageChatMessage) {
            imageView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            ChatImageLoader.loadMessageImage((ImageChatMessage) message, imageView);
        } else if (message instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage) message;
            voiceToTextView.setVisibility(View.VISIBLE);
            // A voice message shows its stored recognized text, or else the voice_translate
            // placeholder until conversion succeeds.
            contentView.setText(voice.hasTranslation() ? voice.getTranslationResult() : getString(R.string.voice_translate));
        } else {
            // For any other type the content text is used, with the preview text as a fallback
            // when the content is empty.
            String text = message.getContentText();
            contentView.setText(BurnStateManager.getInstance().buildSpannableText(getActivity(), contentView,
                    StringUtils.isEmpty(text) ? message.getPreviewText() : text));
        }
    }

    /**
     * Back.
     */
    void onBackClick(View view) {
        finish(true);
    }

    /**
     * A tap on the text (not on one of its links) closes the detail, as a second double tap.
     */
    void onContentClick(View view) {
        // A tap that BurnStateManager reports as part of a long click is ignored, so the detail
        // stays open.
        if (!BurnStateManager.getInstance().isLongClicked()) {
            finish(false);
        }
    }

    /**
     * Copy.
     */
    void onCopyClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // This copies whatever contentView currently shows; for a voice message that is the
        // recognized text or the placeholder.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, contentView.getText().toString()));
        toast(R.string.copy_success);
    }

    /**
     * Translate the text.
     */
    void onTranslateClick(View view) {
        // Only text messages are translated; for any other type the click does nothing.
        if (!(message instanceof TextChatMessage)) {
            return;
        }
        final TextChatMessage text = (TextChatMessage) message;
        translateView.setVisibility(View.VISIBLE);
        translateView.setText(R.string.text_translating);
        TranslateManager.getInstance().translate(getActivity(), TextMessageHelper.getDisplayText(text), new TranslateCallback() {
            @Override
            public void onResult(String result) {
                // The result may arrive after the fragment has left its activity, and isAdded
                // keeps the callback from touching the views then.
                if (!isAdded()) {
                    return;
                }
                // An empty result shows the failure text and is not saved. A non-empty result is
                // stored on the message first and then displayed.
                if (StringUtils.isEmpty(result)) {
                    translateView.setText(R.string.text_translate_failed);
                } else {
                    TextTranslateHelper.saveTranslation(text, result);
                    translateView.setText(result);
                }
            }
        });
    }

    /**
     * Voice to text: the voice file (downloaded when needed) goes to the speech engine.
     */
    void onVoiceToTextClick(View view) {
        if (!(message instanceof VoiceMessage)) {
            return;
        }
        // The translating text stays in place until onResult or onVoiceToTextFailed replaces it.
        voiceToTextView.setText(R.string.text_translating);
        MediaUploadHelper.uploadMediaAsync(AtworkApplication.appContext, (VoiceMessage) message, TextInputBridge.create(this));
    }

    /**
     * The voice message's audio (base64) is here.
     */
    void onContentResult(String content) {
        if (!isAdded()) {
            return;
        }
        // The recognizer is created before the input checks, so it exists even when this call
        // fails.
        if (null == recognizer) {
            recognizer = SpeechRecognizer.createRecognizer(AtworkApplication.appContext, SpeechInitListener.getInstance());
        }
        // A missing audio string fails at once. So does a reported init code that is neither -1
        // nor SUCCESS: -1 and SUCCESS go ahead, and any other code stops here.
        if (StringUtils.isEmpty(content) || (sSpeechInitCode != -1 && ErrorCode.SUCCESS != sSpeechInitCode)) {
            onVoiceToTextFailed();
            return;
        }
        // The parameter is set before startListening so that it applies to this session; the audio
        // itself comes from writeAudio below.
        recognizer.setParameter("audio_source", "-1");
        recognizer.startListening(new RecognizerListener() {
            // Each listening session gets its own builder, and every result is appended to it.
            // Pieces "hello" and then " world" are shown first as "hello" and then as "hello
            // world".
            private final StringBuilder resultText = new StringBuilder();

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                if (isAdded() && null != result) {
                    VoiceMessage voice = (VoiceMessage) message;
                    String text = resultText.append(IatResultParser.parseIatResult(result.getResultString())).toString();
                    // The text gathered so far is saved on the voice message, so the message keeps
                    // the latest recognized text.
                    voice.setTranslation(text, null);
                    contentView.setText(text);
                    voiceToTextView.setText(R.string.voice_translate);
                }
            }

            @Override
            public void onError(SpeechError error) {
                onVoiceToTextFailed();
            }
        });
        // Order matters here. Listening has already started, the decoded bytes are then written in
        // one call, and stopListening ends the input so the engine can deliver its results to the
        // listener.
        byte[] audio = Base64.decode(content, Base64.DEFAULT);
        recognizer.writeAudio(audio, 0, audio.length);
        recognizer.stopListening();
    }

    /**
     * This resets the button label and shows the failure toast, but only while the fragment is
     * still added.
     */
    private void onVoiceToTextFailed() {
        if (isAdded()) {
            voiceToTextView.setText(R.string.voice_translate);
            toast(R.string.voice_to_text_failed);
        }
    }
}
