/*
 * Builds a chat input bar that switches between a text mode, with an edit field, an emoticon
 * toggle and a send button, and a voice mode, with a press-and-hold record button. User actions
 * are reported to a ChatDetailInputListener. The package-private handlers such as onSendClicked
 * and onVoiceTouch hold the reaction to each control. A text watcher keeps currentIndex at the
 * start of the latest edit, and insertSpannable uses it to place inserted spans; each change is
 * also checked for a freshly typed @. While the voice button is held, a scheduled timer samples
 * the touch heights that onVoiceTouch collects, and the static voiceEndTime, shared by all
 * instances, keeps recordings at least 400 ms apart.
 */
package com.selnotro.atwork.modules.chat.component;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;
import com.selnotro.atwork.modules.chat.messaging.BurnModeHelper;
import com.selnotro.atwork.modules.chat.messaging.MessageSender;
import com.selnotro.atwork.helper.VoipCallManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class ChatDetailInputView extends RelativeLayout {

    /**
     * Static, so it is shared by every instance. It is set on each ACTION_UP, and on ACTION_CANCEL
     * when a listener is set, and read on ACTION_DOWN to refuse a recording that starts within 400
     * ms of the last end.
     */
    public static long voiceEndTime;
    private static final String TAG = ChatDetailInputView.class.getSimpleName();
    private RelativeLayout rootLayout;
    private ImageView moreButton;
    private TextView sendButton;
    private ImageView voiceSwitchButton;
    private ImageView burnModeButton;
    private EditText inputEditText;
    private TextView voiceButton;
    private ImageView emoticonButton;
    private Context mContext;
    private ChatDetailInputListener chatInputListener;
    private MessageSender.SendCallback linkMatchListener;
    /**
     * Text or Voice; the constructor's setTextMode call sets it to Text. applyBurnMode and
     * onVoiceClicked choose icons and actions from it.
     */
    private InputType inputType;
    /**
     * True while the finger is dragged above the top edge of the voice button; on ACTION_UP it
     * selects onStop instead of onVoiceRecordEnd.
     */
    private boolean mCancel = false;
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    private ScheduledFuture voiceTimerFuture;
    /**
     * Size of touchYs seen at the previous timer tick; a different size means new touch events
     * arrived since then.
     */
    private int lastSampleCount = 0;
    /**
     * One entry per 500 ms tick: the latest touch Y, or -1 when none arrived. isVoiceTimedOut
     * counts the trailing run of -1.
     */
    private List<Float> recordedPoints = new ArrayList<>();
    /**
     * Y of every touch event on the voice button, appended before the action is examined; cleared
     * when the timer starts.
     */
    private List<Float> touchYs = new ArrayList<>();

    /**
     * 0 while the emoticon button shows the face icon, 1 while it shows the keyboard icon;
     * onEmoticonClicked and applyBurnMode branch on it.
     */
    private int emoticonMode = 0;
    /**
     * While true, a typed @ does not open the member picker again; resetInputState clears it.
     */
    public boolean mentionShown = false;
    private ImageView keyboardServiceButton;
    private View divider;
    private ServiceModeListener serviceModeListener;
    /**
     * Start offset of the latest edit. Outside insert mode insertSpannable places spans here, and
     * afterTextChanged resets it to 0 once the text is empty.
     */
    private int currentIndex = 0;
    /**
     * Offset of one character to delete after an insert; in replace mode it becomes -1 once that
     * deletion is done, so later inserts delete nothing.
     */
    private int replaceStart = 0;
    public boolean replaceMode = false;
    public boolean insertMode = false;
    private boolean firstInsert = true;
    private int insertPosition = 0; //连续插入时下一次的插入位置
    /**
     * Height of the view at its first layout, restored when switching to voice mode.
     */
    private int fullHeight = 0;
    private boolean firstLayout = true;
    private Fragment mFragment;
    /**
     * Set on ACTION_DOWN when the 400 ms spacing refuses a recording, so that the MOVE and UP
     * events of the same gesture are ignored.
     */
    private boolean skipRecord = false;

    /**
     * Children are inflated and wired first because setTextMode touches the edit field and
     * buttons; setTextMode(false) then starts in text mode without the delayed runnable.
     */
    public ChatDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initViews();
        this.initListeners();
        this.setClickable(true);
        this.setTextMode(false);
    }

    /**
     * Rebuilds the whole text with the span inserted and sets it back, which runs the text watcher
     * again. Example in replace mode: currentIndex 3 and a 5-char span make replaceStart 8, the
     * span lands at 3..8, and the char at 8, which sat at 3 before, is removed, leaving
     * replaceStart -1.
     */
    public void insertSpannable(SpannableString spannableString) {
        Editable editable = inputEditText.getText();

        if (replaceStart != -1) {
            replaceStart = currentIndex + spannableString.toString().length();
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(editable);
        if (replaceMode) {
            // The first replace-mode insert goes at the edit start; later ones follow at
            // insertPosition, so consecutive spans keep their order.
            if (firstInsert) {
                builder.insert(currentIndex, spannableString);
                insertPosition = currentIndex + spannableString.toString().length();
                firstInsert = false;
            } else {
                builder.insert(insertPosition, spannableString);
                insertPosition = insertPosition + spannableString.toString().length();
            }

            if (replaceStart != -1) {
                builder.delete(replaceStart, replaceStart + 1);
                replaceStart = -1;
            }
        } else {
            // Insert at the cursor rather than at the last edit's start, with no deletion.
            if (insertMode) {
                int index = inputEditText.getSelectionStart();
                builder.insert(index, spannableString);
            } else {
                builder.insert(currentIndex, spannableString);
                builder.delete(replaceStart, replaceStart + 1);
            }
        }

        inputEditText.setText(builder);
    }

    /**
     * Returns the insert bookkeeping to its start values so that the next replace-mode insert
     * counts as the first; replaceStart goes back to 0, not -1, so the one-char deletion runs
     * again.
     */
    public void resetInputState() {
        replaceMode = false;
        firstInsert = true;
        replaceStart = 0;
        insertPosition = 0;
        mentionShown = false;
    }

    /**
     * The height is captured only on the first layout, before any setInputViewHeight call changes
     * it, so fullHeight keeps the original height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (firstLayout) {
            fullHeight = this.getHeight();
            firstLayout = false;
        }
    }

    public void setFragment(BaseFragment fragment) {
        this.mFragment = fragment;
    }

    public EditText getEmojiIconEditText() {
        return inputEditText;
    }

    private void initListeners() {
        keyboardServiceButton.setOnClickListener(DetailInputClickListener.create(this));

        inputEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                // Every edit, one at position 0 too, moves currentIndex to where it starts.
                currentIndex = start;
            }

            @Override
            public void onTextChanged(CharSequence chatContent, int start, int before, int count) {
                // Whitespace-only text counts as empty, so the send button is swapped for the more
                // button.
                if ("".equals(chatContent.toString().trim())) {
                    sendButton.setVisibility(INVISIBLE);
                    moreButton.setVisibility(VISIBLE);
                } else {
                    sendButton.setVisibility(VISIBLE);
                    moreButton.setVisibility(INVISIBLE);
                }
                // Each change, including setText from insertSpannable and clearInput, passes the
                // full text to MessageSender.send with the link-match callback.
                MessageSender.send(mContext, chatContent.toString(), linkMatchListener);
                checkMentionTrigger(chatContent, start, count);

            }


            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Only fully empty text, not whitespace, calls onRefresh and moves currentIndex
                // back to 0.
                if (editable.toString().equals("")) {
                    chatInputListener.onRefresh();
                    currentIndex = 0;
                }
            }
        });

        sendButton.setOnClickListener(DetailInputSendClickListener.create(this));

        inputEditText.setOnClickListener(DetailInputEditClickListener.create(this));

        inputEditText.setOnKeyListener(DetailInputKeyListener.getInstance());

        inputEditText.setOnFocusChangeListener(DetailInputFocusListener.create(this));

        voiceSwitchButton.setOnClickListener(DetailInputVoiceClickListener.create(this));

        burnModeButton.setOnClickListener(DetailInputBurnClickListener.create(this));

        moreButton.setOnClickListener(DetailInputMoreClickListener.create(this));

        emoticonButton.setOnClickListener(DetailInputEmoticonClickListener.create(this));

        voiceButton.setOnTouchListener(DetailInputTouchListener.create(this));
    }

    void onServiceClicked(View v) {
        if (serviceModeListener != null) {
            serviceModeListener.onServiceModeSelected();
        }
    }

    /**
     * Passes the untrimmed text to showTitle only when it has non-space content and a listener is
     * set; the field is not cleared here.
     */
    void onSendClicked(View v) {
        String title = inputEditText.getText().toString();
        if (title != null && !title.trim().equals("") && chatInputListener != null) {
            chatInputListener.showTitle(title);
        }
    }

    void onEditClicked(View v) {
        chatInputListener.refreshList();
    }

    /**
     * Returning false leaves every key event to the field's default handling.
     */
    static boolean onInputKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    void onInputFocusChanged(View v, boolean hasFocus) {

        if (hasFocus) {
            Log.d("location", inputEditText.getSelectionEnd() + "");
        }
    }

    /**
     * From text mode, voice mode is entered only after RECORD_AUDIO is granted through the
     * fragment given to setFragment, and the first-layout height is restored. From voice mode, the
     * bar wraps its content and returns to text mode with the delayed follow-up.
     */
    void onVoiceClicked(View v) {
        if (inputType == InputType.Text) {
            PermissionManager.getInstance().requestPermissions(mFragment, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {

                @Override
                public void onAllPermissionsGranted() {
                    setInputViewHeight(fullHeight);
                    startVoiceMode();
                }

                @Override
                public void onPermissionDenied(String rejectPermission) {
                    KeyboardUtil.showPermissionDenied(ChatDetailInputView.this.getContext(), rejectPermission);
                }
            });

        } else if (inputType == InputType.Voice) {
            setInputViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setTextMode(true);
        }

    }

    void onBurnClicked(View v) {
        if (chatInputListener != null) {
            chatInputListener.onInputStateChanged();
        }
    }

    /**
     * The follow-up runnable is posted on the more button 190 ms after the keyboard is hidden, and
     * only when a listener is set.
     */
    void onMoreClicked(View v) {
        if (chatInputListener != null) {
            this.chatInputListener.hideKeyboard();

            moreButton.postDelayed(DetailInputStartRunnable.create(this), 190);
        }
    }

    void resetToTextMode() {
        setTextMode(false);
    }

    /**
     * In face mode (0) a tap switches to text mode, scrolls to the bottom and flips the button to
     * the keyboard icon, which makes emoticonMode 1. In mode 1 a tap only asks for a list refresh
     * and leaves the mode as is.
     */
    void onEmoticonClicked(View v) {
        if (chatInputListener != null) {
            if (emoticonMode == 0) {
                setTextMode(false);
                chatInputListener.scrollToBottom();
                showKeyboardButton();
            } else {
                chatInputListener.refreshList();
            }
        }
    }

    /**
     * Handles one press-and-hold gesture: DOWN may show loading and start the sampling timer, MOVE
     * marks or unmarks the recording for cancel, UP stops the timer and ends or cancels, and
     * CANCEL clears the input. Every path returns true, so the button keeps receiving the rest of
     * the gesture.
     */
    boolean onVoiceTouch(View v, MotionEvent event) {
        // Recorded for every event, even in a refused gesture; on DOWN the entry is cleared again
        // when the timer starts.
        touchYs.add(event.getY());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            skipRecord = false;
            mCancel = false;
            LogUtil.e("Audio", "action down");
            long currentTime = DateUtils.getCurrentTimeWithOffset();
            LogUtil.e("Audio", "endTime ::" + (currentTime - voiceEndTime));
            if (VoipCallManager.getInstance().isInMeeting()) {
                ToastUtils.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                return true;
            }
            //距上次录音结束不足400ms时不能录音
            if (currentTime - voiceEndTime < 400) {
                LogUtil.e("Audio", "time interval down ");
                skipRecord = true;
                return true;
            }
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_chat_send_bg_press));
            // The timer starts only when a listener is set, since its tick reports through the
            // listener.
            if (chatInputListener != null) {
                chatInputListener.showLoading();
                this.startVoiceTimer();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The end time is taken before the skip check, so even a refused press pushes the next
            // allowed start 400 ms further out.
            voiceEndTime = DateUtils.getCurrentTimeWithOffset();
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_chat_send_bg_normal));
            stopVoiceTimer();
            if (skipRecord) {
                LogUtil.e("Audio", "time interval up ");
                return true;
            }
            if (chatInputListener != null) {
                if (mCancel) {
                    LogUtil.e("Audio", "action up but record Cancel");
                    chatInputListener.onStop();
                } else {
                    LogUtil.e("Audio", "action up but record end");
                    chatInputListener.onVoiceRecordEnd();
                }
            }

        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (skipRecord) {
                return true;
            }
            // Y is relative to the button, so a negative value means the finger is above its top
            // edge. onStart is reported on each such move, and onRecordResume on each move back
            // inside.
            if (event.getY() < 0) {

                if (chatInputListener != null) {
                    chatInputListener.onStart();
                    LogUtil.e("Audio", "action recordReadyCancel");
                }
                mCancel = true;
            } else {
                if (chatInputListener != null) {
                    chatInputListener.onRecordResume();
                    LogUtil.e("Audio", "action recordNotCancel");
                }
                mCancel = false;
            }
        }
        // Restores the normal background and, with a listener, clears the input and records the
        // end time for the 400 ms spacing.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_chat_send_bg_normal));
            if (chatInputListener != null) {
                LogUtil.e("Audio", "action recordCancel");
                chatInputListener.clearInput();
                voiceEndTime = DateUtils.getCurrentTimeWithOffset();
            }
        }
        return true;
    }

    /**
     * Opens the member picker only when exactly one character was typed, that character is @, no
     * picker is shown and insertMode is off. Example: typing @ after "hi" gives start 2 and count
     * 1, the substring 2..3 is @, so triggerMention(2) runs.
     */
    private void checkMentionTrigger(CharSequence chatContent, int start, int count) {
        if (chatContent.toString().contains("@") && !insertMode) {
            if (start + 1 <= chatContent.toString().length()) {
                String triggle = chatContent.toString().substring(start, start + 1);
                if (triggle.equals("@") && !mentionShown && count == 1) {
                    triggerMention(start);
                }
            }
        }
    }

    /**
     * Accepts a pixel height or a LayoutParams constant such as WRAP_CONTENT, and reads the
     * existing layout params, so they must already be set.
     */
    public void setInputViewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * Voice wraps content and keeps the field's scrollbars from fading; every other type uses the
     * first-layout height.
     */
    private void setInputViewHeight(InputType type) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        switch (type) {
            case Text:
                layoutParams.height = fullHeight;
                break;
            case Voice:
                inputEditText.setScrollbarFadingEnabled(false);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
            default:
                layoutParams.height = fullHeight;
                break;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Judges the character before the @ in the current field text. A lone @ opens the picker, and
     * an @ after a digit or ASCII letter, as in "a@b", does not. At start 0 the @ itself is
     * tested, which is neither digit nor letter, so the picker opens.
     */
    private void triggerMention(int start) {
        if (chatInputListener != null) {
            String content = inputEditText.getText().toString();

            if (TextUtils.isEmpty(content)) {
                return;
            }

            if (content.length() <= 1) {
                chatInputListener.onAtMemberClick();
                return;
            }

            String startChar;

            if (start == 0) {
                startChar = String.valueOf(content.charAt(start));
            } else {
                startChar = String.valueOf(content.charAt(start - 1));
            }

            if (!isDigits(startChar) && !isLetters(startChar)) {
                chatInputListener.onAtMemberClick();
            }
        }

    }

    /**
     * Inflates the layout into this view and looks up the children that the other methods use; the
     * service button and its divider start hidden until showKeyboardService is called.
     */
    private void initViews() {

        View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_detail_input, this);
        v.setBackgroundResource(R.color.white);
        rootLayout = v.findViewById(R.id.rl_root);
        moreButton = (ImageView) v.findViewById(R.id.chat_detail_input_more);
        sendButton = v.findViewById(R.id.chat_detail_input_send);
        voiceSwitchButton = (ImageView) v.findViewById(R.id.iv_voice_keyboard_switch_mode);
        burnModeButton = (ImageView) v.findViewById(R.id.iv_burn_mode);
        inputEditText = v.findViewById(R.id.chat_detail_input_text);
        voiceButton = v.findViewById(R.id.chat_detail_input_voice);
        emoticonButton = v.findViewById(R.id.chat_detail_input_emoticons);

        keyboardServiceButton = v.findViewById(R.id.chat_detail_input_keyboard_service);
        divider = v.findViewById(R.id.chat_detail_input_line);
        keyboardServiceButton.setVisibility(GONE);
        divider.setVisibility(GONE);
    }

    public void showKeyboardService() {
        keyboardServiceButton.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
    }

    public void showBurnButton() {
        burnModeButton.setVisibility(VISIBLE);
    }

    /**
     * Re-skins every control for the burn state, keeping the icons in step with the current modes.
     * The emoticon button shows a face in mode 0 and a keyboard in mode 1; the switch button shows
     * voice in text mode and keyboard in voice mode.
     */
    public void applyBurnMode(boolean isOpen) {
        if (isOpen) {
            burnModeButton.setImageResource(R.mipmap.icon_burn_on);
            moreButton.setImageResource(R.mipmap.icon_burn_more);
            if (emoticonMode == 0) {
                emoticonButton.setBackgroundResource(R.mipmap.icon_burn_face);
            } else {
                emoticonButton.setBackgroundResource(R.mipmap.icon_burn_keyboard);
            }

            if (InputType.Text == inputType) {
                voiceSwitchButton.setImageResource(R.mipmap.icon_burn_voice);
            } else {
                voiceSwitchButton.setImageResource(R.mipmap.icon_burn_keyboard);
            }

            rootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.burn_mode_chat_input_bg));
            inputEditText.setBackgroundResource(R.drawable.shape_chat_send_bg_burn);
            inputEditText.setTextColor(Color.WHITE);
        } else {
            burnModeButton.setImageResource(R.mipmap.icon_burn_off);
            moreButton.setImageResource(R.mipmap.icon_chat_add);
            if (emoticonMode == 0) {
                emoticonButton.setBackgroundResource(R.mipmap.icon_chat_face);
            } else {
                emoticonButton.setBackgroundResource(R.mipmap.icon_chat_keyboard);
            }

            if (InputType.Text == inputType) {
                voiceSwitchButton.setImageResource(R.mipmap.icon_chat_voice);
            } else {
                voiceSwitchButton.setImageResource(R.mipmap.icon_chat_keyboard);
            }

            rootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            inputEditText.setBackgroundResource(R.drawable.shape_chat_send_bg_normal);
            inputEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
        }
    }

    /**
     * Asks the listener to reset its input, then hides the edit field as INVISIBLE, which keeps
     * its space, and shows the hold-to-talk button.
     */
    private void startVoiceMode() {
        if (chatInputListener != null) {
            chatInputListener.onResetInput();
        }
        inputEditText.setVisibility(View.INVISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        inputType = InputType.Voice;
        updateVoiceSwitchIcon();
    }

    /**
     * In voice mode the switch button offers the keyboard, using the burn-mode variant when burn
     * mode is on.
     */
    private void updateVoiceSwitchIcon() {
        if (BurnModeHelper.isBurnMode()) {
            voiceSwitchButton.setImageResource(R.mipmap.icon_burn_keyboard);
        } else {
            voiceSwitchButton.setImageResource(R.mipmap.icon_chat_keyboard);
        }
    }

    /**
     * Shows and focuses the field with the face button. With isDelay, the follow-up runnable runs
     * 300 ms later on a Handler bound to the calling thread's looper.
     */
    public void setTextMode(boolean isDelay) {
        inputType = InputType.Text;
        inputEditText.setVisibility(View.VISIBLE);
        showFaceButton();
        voiceButton.setVisibility(View.INVISIBLE);
        updateVoiceIcon();
        inputEditText.requestFocus();

        if (isDelay) {
            Handler handler = new Handler();
            handler.postDelayed(DetailInputEndRunnable.create(this), 300);
        }
    }

    void cancelVoiceRecord() {
        chatInputListener.refreshList();
    }


    /**
     * In text mode the switch button offers voice, using the burn-mode variant when burn mode is
     * on.
     */
    private void updateVoiceIcon() {
        if (BurnModeHelper.isBurnMode()) {
            voiceSwitchButton.setImageResource(R.mipmap.icon_burn_voice);
        } else {
            voiceSwitchButton.setImageResource(R.mipmap.icon_chat_voice);
        }
    }

    /**
     * Sets emoticonMode to 0, which onEmoticonClicked reads as "switch to text and show the
     * keyboard icon".
     */
    public void showFaceButton() {
        if (BurnModeHelper.isBurnMode()) {
            emoticonButton.setBackgroundResource(R.mipmap.icon_burn_face);
        } else {
            emoticonButton.setBackgroundResource(R.mipmap.icon_chat_face);
        }
        emoticonButton.setVisibility(VISIBLE);
        emoticonMode = 0;
    }

    /**
     * Sets emoticonMode to 1, so the next emoticon tap only refreshes the list.
     */
    public void showKeyboardButton() {
        if (BurnModeHelper.isBurnMode()) {
            emoticonButton.setBackgroundResource(R.mipmap.icon_burn_keyboard);
        } else {
            emoticonButton.setBackgroundResource(R.mipmap.icon_chat_keyboard);
        }
        emoticonButton.setVisibility(VISIBLE);
        emoticonMode = 1;
    }


    public ChatDetailInputListener getChatDetailInputListner() {
        return chatInputListener;
    }

    public void setLinkMatchListener(MessageSender.SendCallback listener) {
        this.linkMatchListener = listener;
    }

    public void setChatDetailInputListener(ChatDetailInputListener listener) {
        this.chatInputListener = listener;

    }

    /**
     * Empty text makes the watcher hide send, show more, call onRefresh and reset currentIndex to
     * 0.
     */
    public void clearInput() {
        inputEditText.setText("");

    }

    public interface ServiceModeListener {
        void onServiceModeSelected();
    }

    public void setToServiceModeListener(ServiceModeListener listener) {
        this.serviceModeListener = listener;
    }


    /**
     * Starts fresh sampling for one press: both lists and the baseline are cleared, then a tick
     * runs every 500 ms, the first one 500 ms after the start.
     */
    private void startVoiceTimer() {
        if (!scheduler.isShutdown()) {
            recordedPoints.clear();
            touchYs.clear();
            lastSampleCount = 0;
            //每500ms记录一次最新的触摸位置，没有新的触摸时记为-1
            voiceTimerFuture = scheduler.scheduleAtFixedRate(new Runnable() {
                // Counter for this run only; after the sixth tick it reaches 3000 and the timer
                // stops itself.
                int elapsedTime = 0;
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    elapsedTime += 500;

                    // While no baseline is set, the current size becomes the baseline, so that
                    // tick records -1 even if moves arrived. Example: 4 moves before the first
                    // tick give baseline 4 and -1; a fifth move before the next tick records its
                    // Y.
                    if (lastSampleCount == 0) {
                        lastSampleCount = touchYs.size();
                    }
                    if (lastSampleCount != touchYs.size()) {
                        lastSampleCount = touchYs.size();
                        recordedPoints.add(touchYs.get(lastSampleCount - 1));
                    } else {
                        recordedPoints.add(-1f);
                    }

                    // At 3000 ms there are six samples. The timer stops, and if the list is not at
                    // the bottom and all six ticks saw no new touch, the listener is told its data
                    // changed.
                    if (3000 <= elapsedTime) {
                        stopVoiceTimer();
                        if (isVoiceTimedOut()) {
                            chatInputListener.notifyDataChanged();
                        }
                    }
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");

                }
            }, 500, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancels the pending future with interruption; does nothing when no timer has been started.
     */
    public void stopVoiceTimer() {
        if (null != voiceTimerFuture) {
            voiceTimerFuture.cancel(true);
        }
    }

    /**
     * Counts only the -1 entries at the end of recordedPoints, since any real sample resets the
     * count. Example: [-1, 120, -1, -1] ends with a run of 2, giving false; six -1 entries give 6
     * and true when the list is not at the bottom.
     */
    private boolean isVoiceTimedOut() {
        int outOfTimeTimes = 0;

        boolean bottom = chatInputListener.isAtBottom();
        for (Float r : recordedPoints) {
            if (-1f == r) {
                outOfTimeTimes++;
            } else {
                outOfTimeTimes = 0;
            }
        }

        if (!bottom && 5 < outOfTimeTimes) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Matches zero or more ASCII digits, so an empty string also passes; triggerMention passes a
     * single character.
     */
    public boolean isDigits(String input) {
        String regex = "[0-9]*";
        return Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * Matches zero or more ASCII letters, so accented or other non-ASCII letters do not pass.
     */
    public boolean isLetters(String input) {
        String regex = "[a-zA-Z]*";
        return Pattern.compile(regex).matcher(input).matches();
    }

    public InputType getChatInputType() {
        return this.inputType;
    }

}
