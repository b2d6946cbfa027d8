/*
 * Unlocks the app either by drawing the stored gesture code or by typing a password that AuthTasks
 * checks. mMode switches between the two panels: 0 shows the pattern view and 1 the password form,
 * and updateModeView redraws titles, tips and visibility for each. Both paths end in
 * onUnlockSuccess, which clears the locking flags and then either opens the route class named in
 * the arguments or returns RESULT_OK. The arguments also set hasAction, which shows the title bar
 * and lets back close the screen.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.AuthTasks;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.GlobalFlags;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeLockFragment extends BaseFragment {


    private ImageView backImage;
    private TextView titleText;
    private TextView tipText;
    private Lock9View lockView;
    private Animation mAnimation;
    private RelativeLayout rootLayout;
    private RelativeLayout titleBarLayout;
    private EditText loginInput;
    private TextView loginButton;
    private RelativeLayout loginLayout;
    private TextView inputTipText;

    private TextView loginSwitchText;

    /**
     * Never read from the arguments. It starts at 0, so the screen opens on the pattern panel, and
     * only onSwitchModeClicked and onBackPressed change it.
     */
    private int mMode = 0;

    /**
     * Read from action_close_switch. The value 1 counts as an action even without a route class.
     */
    private int actionCloseSwitch = -1;
    /**
     * When set, unlocking opens this activity instead of returning a result.
     */
    private Class actionRouteClass;
    private boolean hasAction;

    private LoadingController loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_lock, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        bindViews(rootView);
        bindListeners();
        // readArguments and updateModeView both run before the hasAction check below. This way the
        // old-code tip set there is not overwritten by the mode 0 tip.
        readArguments();
        updateModeView(mMode);

        if (hasAction) {
            titleBarLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.gesture_code);
            // Example: with a route class and a close switch of 0, hasAction is true and the tip
            // asks for the old gesture code. With action_close_switch 1, the mode 0 tip stays.
            if (1 != actionCloseSwitch) {
                inputTipText.setText(R.string.please_input_old_gesture_code);
            }
        } else {
            titleBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The gesture home button status is set false on start, on unlock and on destroy.
        AppSettings.setGestureHomeButtonStatus(mActivity, false);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.setGestureHomeButtonStatus(mActivity, false);
    }

    private void bindViews(View rootView) {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);
        titleText = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        backImage = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        lockView = (Lock9View) rootView.findViewById(R.id.lock_9_view);
        loginSwitchText = (TextView) rootView.findViewById(R.id.tv_login);
        tipText = (TextView) rootView.findViewById(R.id.tv_result_tip);

        loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        loginInput = (EditText) rootView.findViewById(R.id.et_login_input);
        loginButton = (TextView) rootView.findViewById(R.id.tv_login_click);

        inputTipText = (TextView) rootView.findViewById(R.id.tv_tip_input_sth);
        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar_common);
        loadingDialog = new LoadingController(mActivity);

        initLockView(lockView);
    }

    private void bindListeners() {
        backImage.setOnClickListener(LockBackClickListener.create(this));
        loginSwitchText.setOnClickListener(SwitchModeClickListener.create(this));
        loginButton.setOnClickListener(LoginClickListener.create(this));
        loginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button shows only while the field has text. Typing also clears any
                // earlier error tip.
                if (StringUtils.isEmpty(s.toString())) {
                    loginButton.setVisibility(View.GONE);
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                    tipText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lockView.setCallBack(new Lock9View.a_2() {
            @Override
            public void fI(String number) {

                // Compared with the code OrgManager stores. If that returns null, String.equals is
                // false and every drawing is rejected.
                if (number.equals(OrgManager.getInstance().getGestureCode(mActivity))) {
                    lockView.aoi();
                    onUnlockSuccess();
                } else {
                    //验证不通过
                    tipText.setText(R.string.input_gesture_coed_wrong);
                    playShakeAnimation();
                    lockView.aoj();
                }
            }

            @Override
            public void io(String number) {
                // io only shows and shakes the four-point minimum message; nothing is checked
                // against the stored code.
                tipText.setText(R.string.at_least_4_points_wrong);
                playShakeAnimation();
                lockView.aoj();
            }
        });


        rootLayout.setOnClickListener(HideKeyboardClickListener.create(this));
    }

    void onBackClicked(View view) {
        onBackPressed();
    }

    void onSwitchModeClicked(View view) {
        // Toggles between 0 and 1. Any other value is left as is, but the view is still refreshed,
        // and for such a value updateModeView only clears the tip.
        if (0 == mMode) {
            mMode = 1;
        } else if (1 == mMode) {
            mMode = 0;
        }
        updateModeView(mMode);
    }

    void onLoginClicked(View view) {
        // The field's text is passed to authenticate as userName. The loading dialog is dismissed
        // in every callback branch, so it stays up until AuthTasks answers.
        final String userName = loginInput.getText().toString();
        final AuthTasks authTasks = new AuthTasks(mActivity);
        loadingDialog.show();
        authTasks.authenticate(mActivity, userName, new AuthTasks.AuthStatusCallback() {
            @Override
            public void onAuthenticated(boolean success) {
                loadingDialog.dismiss();
                if (success) {
                    KeyboardUtil.hideKeyboard(mActivity, loginInput);
                    onUnlockSuccess();
                } else {
                    //验证不通过
                    tipText.setText(R.string.input_login_pw_wrong);
                    playShakeAnimation();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // Errors go to ErrorHandler as Login errors, and the tip and mode stay unchanged.
                ErrorHandler.handleError(ErrorHandler.ErrorType.Login, errorCode, errorMsg);
            }
        });

    }

    void onHideKeyboardClicked(View view) {
        KeyboardUtil.hideKeyboard(mActivity, loginInput);
    }

    private void onUnlockSuccess() {
        // Resets the shared gestureLocking flag and the home button status before either exit.
        GlobalFlags.gestureLocking = false;
        AppSettings.setGestureHomeButtonStatus(mActivity, false);
        tipText.setText("");
        if (null != actionRouteClass) {
            Intent intent = new Intent(mActivity, actionRouteClass);
            // DATA_MODE 0 is put in the extras, the mode in which GestureCodeInputFragment
            // finishes with RESULT_OK after a confirmed code.
            if (GestureCodeInputActivity.class == actionRouteClass) {
                intent.putExtra(GestureCodeInputActivity.DATA_MODE, 0);
            }
            startActivity(intent);
            // The slide transition applies to the activity just started. This activity then
            // finishes, so back does not return to the lock screen.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            mActivity.finish();
        } else {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }


    private void updateModeView(int mode) {
        if (mode == 0) {
            //手势解锁
            inputTipText.setText(R.string.please_input_gesture_code);
            lockView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            loginSwitchText.setText(R.string.login_with_id_and_pw);
            titleText.setText(R.string.gesture_code);
        } else if (1 == mode) {
            //输入登录密码
            titleText.setText(R.string.valid_password);
            inputTipText.setText(R.string.please_input_id_and_pw);
            lockView.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            loginSwitchText.setText(R.string.login_with_gesture_lock);
            KeyboardUtil.showKeyboard(mActivity, loginInput);
        }
        // Every mode change clears the error tip, including values other than 0 and 1.
        tipText.setText("");
    }

    /**
     * The pattern view starts without a pattern.
     */
    private void initLockView(Lock9View lockView) {
        lockView.clear();
    }

    private void playShakeAnimation() {
        tipText.startAnimation(mAnimation);
    }

    private void readArguments() {
        // Both keys are optional: a missing class gives null and a missing close switch reads as
        // 0, which leaves hasAction false. For example, no route class but action_close_switch 1
        // still gives hasAction true.
        actionRouteClass = (Class) getArguments().getSerializable("action_route_class");
        actionCloseSwitch = getArguments().getInt("action_close_switch");
        hasAction = null != actionRouteClass || 1 == actionCloseSwitch;
    }

    @Override
    public boolean onBackPressed() {
        // In password mode, back returns to the pattern panel and reports true. In pattern mode it
        // closes the screen and reports true only when hasAction is set, and false otherwise.
        if (1 == mMode) {
            updateModeView(0);
            mMode = 0;
            return true;
        } else {
            if (hasAction) {
                mActivity.finish();
                return true;
            }
            return false;
        }
    }
}
