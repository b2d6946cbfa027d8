/*
 * Screen for binding a phone number to the wallet or changing the bound one, with the mode read as
 * an int from the fragment arguments. The user types a number and requests a secure code, which
 * starts a 30-second countdown on a one-thread scheduler whose ticks are posted back to the UI
 * thread. The user then types the code and taps the title bar's right button. In bind mode the
 * number and code are verified, and the returned captcha key opens the forced pay-password screen.
 * In modify mode a pay-password dialog comes first, and the password plus code go to
 * requestWalletAction. The small listener and runnable classes in this package call back into the
 * package-private handlers here.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.wallet.request.PasswordCaptchaRequest;
import com.selnotro.atwork.api.sdk.wallet.request.PhoneCodeRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.chat.messaging.BurnStateManager;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BindMobileFragment extends BaseFragment{

    private EditText mobileInput, secureCodeInput;
    private TextView sendCodeButton, originalMobileLabel, originalMobileText;
    private TextView titleView;
    private ImageView backButton;
    private TextView rightButton;

    /**
     * Single background thread shared by every countdown; onDestroy shuts it down, after which
     * startCountdown returns early.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Set when a countdown is scheduled and cleared by tickCountdown when it reaches zero;
     * isCountingDown treats any non-null value as a running countdown.
     */
    private ScheduledFuture countdownFuture;
    /**
     * Seconds left on the send-code button: reset to 30 by startCountdown and decremented once per
     * tick.
     */
    private int countdownSeconds;

    /**
     * Compared against WalletBindMobileActivity.ActionType.BIND and MODIFY; with no arguments it
     * keeps the field default 0.
     */
    private int bindType;

    private LoadingController loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bind_mobile, container, false);
        // Views must be looked up before bindListeners attaches handlers to them; setup that
        // depends on the mode waits for onViewCreated.
        initViews(root);
        bindListeners();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The mode must be read before updateViewsByType, which branches on bindType.
        readArguments();
        updateViewsByType();
    }

    private void initViews(View root) {
        backButton = (ImageView) root.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) root.findViewById(R.id.title_bar_common_title);
        rightButton = (TextView) root.findViewById(R.id.title_bar_common_right_text);

        originalMobileLabel = (TextView) root.findViewById(R.id.tv_mobile_original_label);
        originalMobileText = (TextView) root.findViewById(R.id.tv_mobile_original);
        mobileInput = (EditText) root.findViewById(R.id.et_input_mobile);
        secureCodeInput = (EditText) root.findViewById(R.id.et_input_secure_code);
        sendCodeButton = (TextView) root.findViewById(R.id.tv_send_secure_code);

        // One loading controller per created view, shared by the send-code, bind and change
        // requests.
        loadingDialog = new LoadingController(getActivity());
    }

    private void bindListeners() {
        backButton.setOnClickListener(BindMobileBackClickListener.create(this));

        // Editing the number refreshes both the submit and send-code buttons. Editing the code
        // only affects submit, because sending a code needs just the number.
        mobileInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitEnabled();
                updateSendCodeEnabled();
            }
        });

        secureCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitEnabled();
            }
        });

        sendCodeButton.setOnClickListener(BindMobileSendCodeClickListener.create(this));

        rightButton.setOnClickListener(BindMobileSubmitClickListener.create(this));
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the screen; onBackClick routes the title-bar back button here as well.
        finish();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with true and shutdownNow both interrupt a tick in progress. Afterwards
        // startCountdown sees the scheduler shut down and does nothing.
        if(null != countdownFuture) {
            countdownFuture.cancel(true);
        }
        scheduler.shutdownNow();
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Does nothing while a countdown runs. Otherwise BurnStateManager.isMobileValid checks the
     * number: a valid one shows the loading dialog and sends the code, starting the countdown only
     * on success, while an invalid one only shows a format warning.
     */
    void onSendCodeClick(View v) {
        if(!isCountingDown()) {
            String phone = mobileInput.getText().toString();

            if(BurnStateManager.getInstance().isMobileValid(phone)) {
                loadingDialog.show();
                WalletTasks.sendSecureCode(phone, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        startCountdown();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // On failure the dialog closes but no countdown starts, so the user can
                        // tap send again right away.
                        ErrorHandler.handleError(errorCode, errorMsg);
                        loadingDialog.dismiss();
                    }
                });
            } else {
                toast(R.string.input_mobile_format_warn);
            }

        }
    }

    void onSubmitClick(View v) {
        // Bind mode verifies immediately. Modify mode first asks for the pay password in a dialog
        // whose done listener leads to onPasswordDone. Any other bindType makes the tap do
        // nothing.
        if(WalletBindMobileActivity.ActionType.BIND == bindType) {
            bindMobile();
        } else if(WalletBindMobileActivity.ActionType.MODIFY == bindType) {
            InputPayPasswordDialogFragment dialog = new InputPayPasswordDialogFragment();
            dialog.setPayArguments(InputPayPasswordDialogFragment.Mode.MODE_CHANGING_MOBILE, "");
            dialog.setOnPasswordInputDoneListener(PayPasswordDoneListener.create(this, dialog));
            dialog.show(getChildFragmentManager(), "inputPayPassword");
        }
    }

    /**
     * Called by PayPasswordDoneListener with the dialog it was registered on; closes that dialog,
     * then sends the change request.
     */
    void onPasswordDone(InputPayPasswordDialogFragment dialog, String password) {
        dialog.dismiss();
        changeMobile(password);
    }

    /**
     * The typed secure code goes into the request's captcha key alongside the pay password. On
     * success a toast is shown and the screen finishes. On failure the error goes to the
     * WalletSetInfo handler and the screen stays open for another try.
     */
    private void changeMobile(String password) {
        loadingDialog.show();
        PasswordCaptchaRequest request = PasswordCaptchaRequest
                .create()
                .setPassword(password)
                .setCaptchaKey(secureCodeInput.getText().toString());
        WalletTasks.requestWalletAction(request, new RequestCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                toast(R.string.change_mobile_successfully);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorType.WalletSetInfo, errorCode, errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    private void bindMobile() {
        loadingDialog.show();
        // Verifies the typed number and code together; the untyped success result is cast to the
        // verify response type before handleVerified reads its captcha key.
        WalletTasks.verifyMobileSecureCode(PhoneCodeRequest
                        .create()
                        .setPhoneNumber(mobileInput.getText().toString())
                        .setCode(secureCodeInput.getText().toString()),
                new ApiCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        handleVerified((VerifyWalletMobileSecureCodeResponseJson)t);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(ErrorHandler.ErrorType.WalletSetInfo, errorCode, errorMsg);
                        loadingDialog.dismiss();
                    }

                    void handleVerified(VerifyWalletMobileSecureCodeResponseJson responseJson) {
                        // If the fragment is no longer added, getActivity() may be null, so the
                        // handler returns without dismissing the dialog or navigating.
                        if(!isAdded()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        Intent intent = WalletForcedSetPayPasswordActivity.newIntent(
                                getActivity(), WalletForcedSetPayPasswordActivity.ActionType.SET, responseJson.result.captchaKey);
                        startActivity(intent);
                        // Finishing after starting the next screen removes this one from the back
                        // stack path.
                        finish();
                    }
                });
    }



    private void startCountdown() {
        // After onDestroy the scheduler is shut down and would refuse the countdown.
        if(scheduler.isShutdown()) {
            return;
        }
        // Example: 30 here shows "30s", and the first tick one second later shows "29s". The
        // thirtieth tick, about 30 s after the send, reaches 0 and restores the button.
        countdownSeconds = 30;

        sendCodeButton.setText(countdownSeconds + "s");

        // Dimmed and disabled for the countdown; tickCountdown restores alpha 1 and the enabled
        // state at zero.
        sendCodeButton.setAlpha(.5f);
        sendCodeButton.setEnabled(false);

        // Fixed 1000 ms delay and period. Each run only posts a tick, so the decrement and all
        // view updates stay on the UI thread.
        countdownFuture = scheduler
                .scheduleAtFixedRate(SecureCodeCountdownStartRunnable.create(this),
                        1000, 1000, TimeUnit.MILLISECONDS);
    }

    // called on the scheduler thread; the tick itself runs on the UI thread
    void postCountdownTick() {
        sendCodeButton.post(SecureCodeCountdownTickRunnable.create(this));
    }

    void tickCountdown() {
        --countdownSeconds;

        sendCodeButton.setText(countdownSeconds + "s");

        // At zero the resend label replaces the "0s" text set just above. The future is then
        // cancelled and nulled, so isCountingDown turns false and a new code can be requested.
        if(0 == countdownSeconds) {
            sendCodeButton.setText(R.string.re_send_secure_code);

            sendCodeButton.setAlpha(1.f);
            sendCodeButton.setEnabled(true);

            countdownFuture.cancel(true);
            countdownFuture = null;
        }
    }

    private boolean isCountingDown() {
        return null != countdownFuture;
    }

    private void readArguments() {
        // A missing EXTRA_ACTION defaults to BIND; missing arguments leave bindType at its
        // default.
        Bundle args = getArguments();
        if(null != args) {
            bindType = args.getInt(WalletBindMobileActivity.EXTRA_ACTION, WalletBindMobileActivity.ActionType.BIND);
        }
    }

    private void updateViewsByType() {
		if(WalletBindMobileActivity.ActionType.BIND == bindType) {
			titleView.setText(R.string.bind_mobile);

			originalMobileLabel.setVisibility(View.GONE);
			originalMobileText.setVisibility(View.GONE);
		} else if(WalletBindMobileActivity.ActionType.MODIFY == bindType) {
			titleView.setText(R.string.change_mobile);

			// Modify mode shows the currently bound number from the organisation's points account;
			// if no account is found, the text is left as laid out.
			PointsAccount account = OrgManager.getInstance().getPointsAccount(getActivity());
			if(null != account) {
				originalMobileText.setText(account.phone);
			}

			originalMobileLabel.setVisibility(View.VISIBLE);
			originalMobileText.setVisibility(View.VISIBLE);
		}

        // Common to both modes: Done starts dimmed and disabled until both inputs are filled,
        // which updateSubmitEnabled then keeps in step.
        rightButton.setText(R.string.done);
        rightButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        rightButton.setAlpha(.5f);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
	}

	/**
	 * Checks only that both fields are non-empty; alpha 0.5 versus 1 mirrors the enabled state.
	 */
	private void updateSubmitEnabled() {
        if(StringUtils.isEmpty(mobileInput.getText().toString()) ||
                StringUtils.isEmpty(secureCodeInput.getText().toString())) {
            rightButton.setAlpha(.5f);
            rightButton.setEnabled(false);
        } else {
            rightButton.setAlpha(1.f);
            rightButton.setEnabled(true);
        }
    }

    /**
     * Follows only whether the number field is empty and does not consult isCountingDown, so
     * typing during a countdown can re-enable the button; onSendCodeClick therefore checks the
     * countdown itself.
     */
    private void updateSendCodeEnabled() {
        if(StringUtils.isEmpty(mobileInput.getText().toString())) {
            sendCodeButton.setAlpha(.5f);
            sendCodeButton.setEnabled(false);
        } else {
            sendCodeButton.setAlpha(1.f);
            sendCodeButton.setEnabled(true);
        }
    }

}
