/*
 * Screen for entering a six-digit pay password twice, in one of two modes taken from the fragment
 * arguments. SET sends the password with a captcha key that was passed in. VERIFY also asks for a
 * mobile number and an SMS code and resets the password with them. onCreateView binds views and
 * attaches listeners, and onViewCreated then reads the mode and shows the matching fields. Text
 * watchers keep the eye icons and the save button in step with the inputs. A single-thread
 * scheduled executor drives a 30-second resend countdown, whose ticks are posted back to the
 * button, and onDestroy stops it.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.wallet.request.CaptchaPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.request.PhoneCodeRequest;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 强制设置支付密码Fragment
 */

public class WalletForcedSetPayPasswordFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleView;
    private TextView saveView;

    private EditText passwordInput;
    private EditText passwordAgainInput;

    private ImageView passwordToggle;
    private ImageView passwordAgainToggle;

    private EditText mobileInput;
    private View mobileLine;

    private RelativeLayout secureCodeLayout;
    private EditText secureCodeInput;
    private TextView sendSecureCodeButton;

    private LoadingController progressDialog;


    /**
     * Stays at Java's default 0 when the fragment has no arguments. initTitle and onSubmitClick
     * act only when it equals one of the ActionType constants.
     */
    private int actionType;
    /**
     * Sent as the captcha key in SET mode. It is null when the argument is absent.
     */
    private String captureCode;


    /**
     * Created with the fragment and shut down in onDestroy, never restarted. Once shut down,
     * startCountdown returns early instead of scheduling.
     */
    private ScheduledExecutorService countdownExecutor = Executors.newScheduledThreadPool(1);

    /**
     * Non-null exactly while a countdown runs, so it also serves as the flag that isCountingDown
     * reads. tickCountdown clears it when the count reaches zero.
     */
    private ScheduledFuture countdownFuture;
    /**
     * Changed only inside tickCountdown, which runs from the button's post queue, so updates stay
     * on the UI thread.
     */
    private int countdownSeconds;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forced_set_pay_password, container, false);
        // bindViews must come first, because bindListeners attaches to the fields it fills.
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // readArguments has to run before initTitle, which branches on actionType to decide which
        // rows to show.
        readArguments();
        initTitle();
    }

    @Override
    public void onDestroy() {
        // Cancelling the pending future first stops further ticks. shutdownNow then interrupts the
        // executor thread so it does not outlive the fragment.
        if (null != countdownFuture) {
            countdownFuture.cancel(true);
        }
        countdownExecutor.shutdownNow();
        super.onDestroy();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        saveView = (TextView) view.findViewById(R.id.title_bar_common_right_text);

        passwordInput = (EditText) view.findViewById(R.id.et_input_password);
        passwordAgainInput = (EditText) view.findViewById(R.id.et_input_password_again);

        passwordToggle = (ImageView) view.findViewById(R.id.iv_pwd_input_show_or_hide);
        passwordAgainToggle = (ImageView) view.findViewById(R.id.iv_pwd_input_again_show_or_hide);

        mobileInput = (EditText) view.findViewById(R.id.et_input_mobile);
        mobileLine = view.findViewById(R.id.v_input_mobile_line);

        secureCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_input_secure_code);
        secureCodeInput = (EditText) view.findViewById(R.id.et_input_secure_code);
        sendSecureCodeButton = (TextView) view.findViewById(R.id.tv_send_secure_code);

        progressDialog = new LoadingController(getActivity());
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        saveView.setOnClickListener(this::onSubmitClick);

        // Each keystroke shows or hides the eye icon and re-checks whether save may be enabled.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePasswordToggle(s.toString());
                updateSaveButton();
            }
        });
        passwordInput.setOnFocusChangeListener(this::onPasswordFocusChange);
        passwordAgainInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePasswordAgainToggle(s.toString());
                updateSaveButton();
            }
        });
        passwordToggle.setOnClickListener(this::onPasswordToggleClick);
        passwordAgainInput.setOnFocusChangeListener(this::onPasswordAgainFocusChange);
        passwordAgainToggle.setOnClickListener(this::onPasswordAgainToggleClick);

        // The mobile field also gates the send-code button. During a countdown that button can be
        // re-enabled here, but onSendSecureCodeClick still ignores it until the countdown ends.
        mobileInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
                updateSendCodeButton();
            }
        });
        secureCodeInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }
        });
        sendSecureCodeButton.setOnClickListener(this::onSendSecureCodeClick);
    }


    void onBackClick(View view) {
        onBackPressed();
    }

    void onSubmitClick(View view) {
        // Checks run in this order: first a mismatch (compared ignoring case), then the length of
        // the confirm field. For example, "123456" vs "12345" gives the mismatch toast, while
        // "12345" typed twice gives the length toast.
        if (!passwordInput.getText().toString().equalsIgnoreCase(passwordAgainInput.getText().toString())) {
            toast(R.string.new_not_equal_confirm);
            return;
        }

        if (6 != passwordAgainInput.getText().toString().length()) {
            toast(R.string.please_set_pay_password_tip);
            return;
        }

        // If actionType matches neither constant, a valid password is silently not submitted.
        if (WalletForcedSetPayPasswordActivity.ActionType.SET == actionType) {
            submitNewPassword();
        } else if (WalletForcedSetPayPasswordActivity.ActionType.VERIFY == actionType) {
            verifyAndResetPassword();
        }
    }

    void onPasswordFocusChange(View view, boolean hasFocus) {
        // Losing focus always hides the icon. Regaining focus shows it again only if the field has
        // text.
        if (!hasFocus) {
            passwordToggle.setVisibility(View.INVISIBLE);
        } else {
            updatePasswordToggle(passwordInput.getText().toString());
        }
    }

    void onPasswordToggleClick(View view) {
        togglePasswordVisibility(passwordInput, passwordToggle);
    }

    void onPasswordAgainFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            passwordAgainToggle.setVisibility(View.INVISIBLE);
        } else {
            updatePasswordAgainToggle(passwordAgainInput.getText().toString());
        }
    }

    void onPasswordAgainToggleClick(View view) {
        togglePasswordVisibility(passwordAgainInput, passwordAgainToggle);
    }

    void onSendSecureCodeClick(View view) {
        // Clicks during a running countdown are ignored with no feedback.
        if (!isCountingDown()) {
            String mobile = mobileInput.getText().toString();
            if (!BurnStateManager.getInstance().isMobileValid(mobile)) {
                toast(R.string.input_mobile_format_warn);
                return;
            }

            progressDialog.show();
            // Only a successful send starts the countdown. On error, the dialog closes and the
            // button stays usable for a retry.
            WalletTasks.sendSecureCode(mobile, new RequestCallback() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    startCountdown();
                }

                @Override
                public void onError(int code, String message) {
                    ErrorHandler.handleError(code, message);
                    progressDialog.dismiss();
                }
            });
        }
    }


    private boolean isCountingDown() {
        return null != countdownFuture;
    }

    private void startCountdown() {
        // After onDestroy the executor is shut down and would refuse the countdown.
        if (countdownExecutor.isShutdown()) {
            return;
        }
        // Worked example: the label starts at "30s", the first tick one second later shows "29s",
        // and the thirtieth tick reaches 0 and swaps in the resend text.
        countdownSeconds = 30;
        sendSecureCodeButton.setText("" + countdownSeconds + "s");
        sendSecureCodeButton.setAlpha(0.5f);
        sendSecureCodeButton.setEnabled(false);

        // The first tick comes after a 1000 ms delay and then repeats every 1000 ms at a fixed
        // rate.
        countdownFuture = countdownExecutor.scheduleAtFixedRate(this::postCountdownTick, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    void postCountdownTick() {
        // This runs on the executor thread. Posting to the button moves both the view changes and
        // the countdownSeconds decrement onto the UI thread.
        sendSecureCodeButton.post(this::tickCountdown);
    }

    void tickCountdown() {
        --countdownSeconds;
        sendSecureCodeButton.setText("" + countdownSeconds + "s");

        // At zero, the "0s" label just set is replaced at once. Nulling the future re-enables
        // sending through isCountingDown.
        if (0 == countdownSeconds) {
            sendSecureCodeButton.setText(R.string.re_send_secure_code);
            sendSecureCodeButton.setAlpha(1.0f);
            sendSecureCodeButton.setEnabled(true);

            countdownFuture.cancel(true);
            countdownFuture = null;
        }
    }

    // 18 = numeric password (hidden), 2 = plain numeric (shown)
    private void togglePasswordVisibility(EditText editText, ImageView toggleIcon) {
        // Any input type other than 18 counts as shown, so a tap on such a field switches it to
        // hidden. Both branches move the caret back to the end of the text after the type changes.
        if (18 == editText.getInputType()) {
            toggleIcon.setImageResource(R.mipmap.icon_show_pwd);
            editText.setInputType(2);
            editText.setSelection(editText.getText().length());
        } else {
            toggleIcon.setImageResource(R.mipmap.icon_hide_pwd);
            editText.setInputType(18);
            editText.setSelection(editText.getText().length());
        }
    }

    private void submitNewPassword() {
        progressDialog.show();
        // Only the confirm field is sent. onSubmitClick has already checked that it matches the
        // first field.
        WalletTasks.setPayPassword(CaptchaPasswordRequest.create().
                setCaptchaKey(captureCode).
                setNewPassword(passwordAgainInput.getText().toString()), new RequestCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                toast(R.string.setting_success);
                // Closes the host once the password is stored, and only on success.
                finish();
            }

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorType.WalletSetInfo, code, message);
            }
        });
    }

    private void verifyAndResetPassword() {
        progressDialog.show();

        // The number and code are sent as typed. Their format was not checked here beyond
        // updateSaveButton requiring them to be non-empty.
        PhoneCodeRequest phoneCodeRequest = PhoneCodeRequest.create().setPhoneNumber(mobileInput.getText().toString()).setCode(secureCodeInput.getText().toString());
        WalletTasks.resetPayPassword(passwordAgainInput.getText().toString(), phoneCodeRequest, new RequestCallback() {
            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                toast(R.string.setting_success);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();

                ErrorHandler.handleError(ErrorHandler.ErrorType.WalletSetInfo, code, message);
            }
        });

    }

    private void updatePasswordAgainToggle(String s) {
        if (StringUtils.isEmpty(s)) {
            passwordAgainToggle.setVisibility(View.INVISIBLE);
        } else {
            passwordAgainToggle.setVisibility(View.VISIBLE);
        }
    }

    private void updatePasswordToggle(String s) {
        if (StringUtils.isEmpty(s)) {
            passwordToggle.setVisibility(View.INVISIBLE);
        } else {
            passwordToggle.setVisibility(View.VISIBLE);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing action key falls back to SET. A missing capture code leaves captureCode
            // null.
            actionType = bundle.getInt(WalletForcedSetPayPasswordActivity.EXTRA_ACTION, WalletForcedSetPayPasswordActivity.ActionType.SET);
            captureCode = bundle.getString(WalletForcedSetPayPasswordActivity.EXTRA_CAPTURE_CODE);
        }
    }

    private void initTitle() {
        if (WalletForcedSetPayPasswordActivity.ActionType.SET == actionType) {
            titleView.setText(R.string.set_pay_password);

            // Hiding these rows in SET mode matches updateSaveButton, which requires the mobile
            // and code fields only in VERIFY mode.
            mobileInput.setVisibility(View.GONE);
            mobileLine.setVisibility(View.GONE);
            secureCodeLayout.setVisibility(View.GONE);

        } else if (WalletForcedSetPayPasswordActivity.ActionType.VERIFY == actionType) {
            titleView.setText(R.string.find_pay_password);

            mobileInput.setVisibility(View.VISIBLE);
            mobileLine.setVisibility(View.VISIBLE);
            secureCodeLayout.setVisibility(View.VISIBLE);
        }

        saveView.setText(R.string.done);
        // The colour is resolved through the application context rather than the activity.
        saveView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        saveView.setVisibility(View.VISIBLE);

        // Called once here so that save starts disabled with empty fields, because the watchers
        // fire only on later changes.
        updateSaveButton();
    }


    private void updateSendCodeButton() {
        if (!StringUtils.isEmpty(mobileInput.getText().toString())) {
            sendSecureCodeButton.setAlpha(1.0f);
            sendSecureCodeButton.setEnabled(true);
        } else {
            sendSecureCodeButton.setAlpha(0.5f);
            sendSecureCodeButton.setEnabled(false);
        }
    }

    private void updateSaveButton() {
        // Save is enabled only when both password fields are non-empty and, in VERIFY mode, the
        // mobile and code fields are too. Length and match are checked later, in onSubmitClick.
        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            saveView.setAlpha(0.5f);
            saveView.setEnabled(false);
            return;
        }

        if (StringUtils.isEmpty(passwordAgainInput.getText().toString())) {
            saveView.setAlpha(0.5f);
            saveView.setEnabled(false);
            return;
        }


        if (WalletForcedSetPayPasswordActivity.ActionType.VERIFY == actionType) {
            if (StringUtils.isEmpty(mobileInput.getText().toString())) {
                saveView.setAlpha(0.5f);
                saveView.setEnabled(false);
                return;
            }
            if (StringUtils.isEmpty(secureCodeInput.getText().toString())) {
                saveView.setAlpha(0.5f);
                saveView.setEnabled(false);
                return;
            }
        }

        saveView.setAlpha(1.0f);
        saveView.setEnabled(true);
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
