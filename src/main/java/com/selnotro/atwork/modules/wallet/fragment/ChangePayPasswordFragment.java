/*
 * Screen for changing the wallet payment password from three numeric fields: the current password,
 * the new password and its confirmation. Typing in a field shows or hides that field's eye toggle
 * and recomputes whether saving is allowed, which needs all three fields to hold text; losing
 * focus hides the toggle. Saving requires the two new entries to match and to be exactly six
 * characters long. It then sends the current and new password through
 * WalletTasks.requestWalletOperation behind a loading dialog and finishes the screen on success.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.wallet.request.ResetPasswordRequest;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

/**
 * 修改钱包支付密码
 */
public class ChangePayPasswordFragment extends BaseFragment {

    /**
     * Despite the name, this is the exact length the new password must have: onSaveClick rejects
     * any other length, whether shorter or longer.
     */
    private static final int MAX_PASSWORD_ROBUST_LENGTH = 6;

    private TextView titleView;
    private TextView saveView;
    private ImageView backButton;

    private ImageView originalPasswordToggle;
    private ImageView passwordToggle;
    private ImageView passwordAgainToggle;

    private EditText originalPasswordInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before listeners because bindListeners dereferences every field that
        // bindViews sets.
        View view = inflater.inflate(R.layout.fragment_change_pay_password, container, false);
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initTitle ends with updateSaveButton, so the save action starts disabled at half alpha
        // while the fields are still empty.
        initTitle();
    }

    private void bindViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        saveView = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);

        originalPasswordInput = (EditText) rootView.findViewById(R.id.et_input_original_password);
        passwordInput = (EditText) rootView.findViewById(R.id.et_input_password);
        passwordAgainInput = (EditText) rootView.findViewById(R.id.et_input_password_again);

        originalPasswordToggle = (ImageView) rootView.findViewById(R.id.iv_pwd_original_input_show_or_hide);
        passwordToggle = (ImageView) rootView.findViewById(R.id.iv_pwd_input_show_or_hide);
        passwordAgainToggle = (ImageView) rootView.findViewById(R.id.iv_pwd_input_again_show_or_hide);
    }

    private void bindListeners() {
        backButton.setOnClickListener(ChangePayPasswordBackClickListener.create(this));

        // Each field's watcher runs the same two steps: set its own toggle's visibility from its
        // text, then recompute the save button from all three fields.
        originalPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateOriginalToggle(s.toString());
                updateSaveButton();
            }
        });

        originalPasswordInput.setOnFocusChangeListener(OriginalPasswordFocusListener.create(this));


        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePasswordToggle(s.toString());
                updateSaveButton();
            }
        });

        passwordInput.setOnFocusChangeListener(PasswordFocusListener.create(this));

        passwordAgainInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePasswordAgainToggle(s.toString());
                updateSaveButton();
            }
        });

        passwordAgainInput.setOnFocusChangeListener(PasswordAgainFocusListener.create(this));

        originalPasswordToggle.setOnClickListener(OriginalPasswordToggleClickListener.create(this));
        passwordToggle.setOnClickListener(PasswordToggleClickListener.create(this));
        passwordAgainToggle.setOnClickListener(PasswordAgainToggleClickListener.create(this));

        saveView.setOnClickListener(SavePasswordClickListener.create(this));
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Gaining focus shows the toggle only if the field already has text; losing focus always hides
     * it.
     */
    void onOriginalPasswordFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            updateOriginalToggle(originalPasswordInput.getText().toString());
        } else {
            originalPasswordToggle.setVisibility(View.INVISIBLE);

        }
    }

    void onPasswordFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            updatePasswordToggle(passwordInput.getText().toString());
        } else {
            passwordToggle.setVisibility(View.INVISIBLE);

        }
    }

    void onPasswordAgainFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            updatePasswordAgainToggle(passwordAgainInput.getText().toString());
        } else {
            passwordAgainToggle.setVisibility(View.INVISIBLE);

        }
    }


    void onOriginalToggleClick(View v) {
        togglePasswordVisibility(originalPasswordInput, originalPasswordToggle);
    }

    void onPasswordToggleClick(View v) {
        togglePasswordVisibility(passwordInput, passwordToggle);
    }

    void onPasswordAgainToggleClick(View v) {
        togglePasswordVisibility(passwordAgainInput, passwordAgainToggle);
    }

    /**
     * The checks run in order, and the first failure toasts and returns. For example, 123456
     * against 123457 fails the match, 12345 entered twice fails the length check, and 123456
     * entered twice is submitted.
     */
    void onSaveClick(View v) {

        if (!passwordInput.getText().toString().equalsIgnoreCase(passwordAgainInput.getText().toString())) {
            toast(R.string.new_not_equal_confirm);
            return;
        }

        // Checking only the confirmation's length is enough, because equalsIgnoreCase matches only
        // strings of equal length, so both fields have the same length here.
        if (MAX_PASSWORD_ROBUST_LENGTH != passwordAgainInput.getText().toString().length()) {
            toast(R.string.please_set_pay_password_tip);
            return;
        }

        submitPayPassword();

    }

    private void initTitle() {
        titleView.setText(R.string.modify_pay_password);
        // Save is coloured and made visible before the first updateSaveButton call sets its
        // enabled state.
        saveView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.save));
        updateSaveButton();
    }

    private void submitPayPassword() {
        // A new dialog is created for each submission and is referenced only by this method and
        // its callback.
        LoadingController loadingController = new LoadingController(getActivity());
        loadingController.show();

        // The original field supplies the current password, and the new password is taken from the
        // confirmation field, which has passed the match check in onSaveClick.
        ResetPasswordRequest req = ResetPasswordRequest.create()
                .setPassword(originalPasswordInput.getText().toString())
                .setNewPassword(passwordAgainInput.getText().toString());

        // Both callbacks dismiss the dialog first. On success the screen toasts and closes; on
        // failure it stays open and ErrorHandler handles the code and message under the
        // WalletSetInfo type.
        WalletTasks.requestWalletOperation(req, new RequestCallback() {
            @Override
            public void onSuccess() {
                loadingController.dismiss();
                toast(R.string.setting_success);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingController.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorType.WalletSetInfo, errorCode, errorMsg);
            }
        });
    }

    /**
     * A field counts as hidden only when its input type equals exactly the numeric-password
     * combination; any other value, including one with extra flags, goes to the else branch and is
     * switched to hidden.
     */
    private void togglePasswordVisibility(EditText passwordTextView, ImageView passwordToggleImageView) {

        // numeric password input toggles between hidden and plain digits
        if ((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD) == passwordTextView.getInputType()) {
            passwordToggleImageView.setImageResource(R.mipmap.icon_show_pwd);
            passwordTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Both branches move the cursor to the end of the current text after changing the
            // input type.
            passwordTextView.setSelection(passwordTextView.getText().length());

        } else {
            passwordToggleImageView.setImageResource(R.mipmap.icon_hide_pwd);
            passwordTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            passwordTextView.setSelection(passwordTextView.getText().length());
        }
    }


    /**
     * Empty text hides the toggle with INVISIBLE, so it keeps its layout space; any text shows it.
     */
    private void updateOriginalToggle(String s) {
        if (StringUtils.isEmpty(s)) {
            originalPasswordToggle.setVisibility(View.INVISIBLE);
        } else {
            originalPasswordToggle.setVisibility(View.VISIBLE);
        }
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

    /**
     * Save stays disabled at alpha 0.5 while any of the three fields is empty and is enabled at
     * full alpha only when all three hold text. Length and matching are checked later, in
     * onSaveClick.
     */
    private void updateSaveButton() {

        if (StringUtils.isEmpty(originalPasswordInput.getText().toString())) {
            saveView.setAlpha(0.5f);
            saveView.setEnabled(false);
        } else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            saveView.setAlpha(0.5f);
            saveView.setEnabled(false);
        } else if (StringUtils.isEmpty(passwordAgainInput.getText().toString())) {
            saveView.setAlpha(0.5f);
            saveView.setEnabled(false);
        } else {
            saveView.setAlpha(1);
            saveView.setEnabled(true);
        }
    }

    /**
     * Closes the hosting screen through finish and returns false; onBackClick also routes here.
     */
    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
