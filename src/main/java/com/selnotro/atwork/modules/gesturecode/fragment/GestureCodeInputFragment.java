/*
 * Collects a new gesture code by having the user draw it twice, and stores it through OrgManager
 * once both drawings match. onViewCreated binds views, reads the int mode from the arguments,
 * attaches the back, skip and pattern listeners, then sets up the title bar. The mode decides what
 * happens after saving and on back. In mode 0 the screen returns RESULT_OK and closes. In mode 2
 * it enables the code, opens the main activity, and treats back as a logout request. hasFirstInput
 * and firstCode carry the first drawing from one pattern callback to the next.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtils;
import com.takwolf.android.lock9.Lock9View;

/**
 * 获取并验证手势密码
 */

public class GestureCodeInputFragment extends BaseFragment {

    private ImageView backImage;
    private TextView titleText;
    private TextView tipText;
    private Lock9View lockView;
    /**
     * Set after the first drawing and never reset, so every later drawing is compared with
     * firstCode.
     */
    private boolean hasFirstInput = false;
    private String firstCode = "";
    private TextView resultTip;
    private Animation mAnimation;
    private TextView rightText;
    /**
     * Stays 0 until readArguments replaces it. Any value other than 0 or 2 makes the pattern
     * callback and onBackPressed do nothing.
     */
    private int mMode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_input, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        bindViews(rootView);
        // Must run before refreshTitleBar, which tests mMode to decide whether the skip button
        // shows.
        readArguments();
        bindListeners();
        refreshTitleBar();
    }

    private void refreshTitleBar() {
        titleText.setText(R.string.gesture_code);
        // Skip shows only in mode 2 when AppConfig's gesture skip mode is ENABLED. For example,
        // mode 0 with skipping enabled still hides it.
        if (2 == mMode && SwitchMode.ENABLED == AppConfig.getInstance().getGestureSkipMode()) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.over_jump));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    private void bindViews(View rootView) {
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);
        titleText = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        backImage = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        rightText = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        lockView = (Lock9View) rootView.findViewById(R.id.lock_9_view);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip_input_sth);
        resultTip = (TextView) rootView.findViewById(R.id.tv_result_tip);
        initLockView(lockView);
    }

    private void bindListeners() {
        backImage.setOnClickListener(BackClickListener.create(this));
        rightText.setOnClickListener(JumpClickListener.create(this));
        lockView.setCallBack(new Lock9View.a_2() {
            @Override
            public void fI(String number) {
                // The first drawing is stored and the view cleared for confirmation, and a
                // matching second drawing is saved. A mismatch keeps firstCode. So with a first
                // drawing of 1235, a second of 1236 is rejected and a third of 1235 then saves.
                if (0 == mMode || 2 == mMode) {
                    if (!hasFirstInput) {
                        hasFirstInput = true;
                        firstCode = number;
                        lockView.clear();
                        resultTip.setText(R.string.please_input_gesture_code_again);
                    } else if (firstCode.equals(number)) {
                        //设置成功
                        OrgManager.getInstance().setGestureCode(mActivity, number);
                        AccountManager.getInstance().mIsInitOpenCodeLock = true;
                        AccountManager.getInstance().mLastCodeLockTime = -1;
                        resultTip.setText("");
                        ToastUtils.showToast(R.string.input_gesture_code_success);
                        if (0 == mMode) {
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        } else if (2 == mMode) {
                            disableGestureCode();
                            OrgManager.getInstance().setGestureCodeEnabled(mActivity, true);
                            AccountManager.getInstance().mIsInitOpenCodeLock = true;
                            LoginHelper.gotoMainActivity(mActivity);
                            mActivity.finish();
                        }

                    } else {
                        //仍然不等
                        resultTip.setText(R.string.please_input_gesture_code_right);
                        playShakeAnimation();
                        lockView.aoj();
                    }
                }
            }

            @Override
            public void io(String number) {
                // io shows the four-point minimum message and leaves hasFirstInput and firstCode
                // untouched, so a rejected drawing counts as neither the first nor the second
                // input.
                resultTip.setText(R.string.at_least_4_points_wrong);
                playShakeAnimation();
                lockView.aoj();
            }
        });
    }

    void onBackClicked(View view) {
        onBackPressed();
    }

    void onJumpClicked(View view) {
        // Rechecks the skip setting at click time, so a click does nothing unless it is ENABLED.
        // Otherwise it sets the login flow step to -1 and opens the main activity without saving a
        // code.
        if (SwitchMode.ENABLED == AppConfig.getInstance().getGestureSkipMode()) {
            disableGestureCode();
            LoginHelper.gotoMainActivity(getActivity());
            finish(false);
        }
    }

    /**
     * Called after a mode 2 save and from the skip click. It only sets OrgManager's login flow
     * step to -1.
     */
    private void disableGestureCode() {
        OrgManager.getInstance().setLoginFlowStep(mActivity, -1);
    }


    private void readArguments() {
        // Expects arguments to be present. An absent DATA_MODE key reads as 0, the mode that just
        // returns RESULT_OK.
        mMode = getArguments().getInt(GestureCodeInputActivity.DATA_MODE);
    }


    /**
     * The pattern view starts without a pattern.
     */
    private void initLockView(Lock9View lockView) {
        lockView.clear();
    }

    private void playShakeAnimation() {
        resultTip.startAnimation(mAnimation);
    }

    @Override
    protected boolean onBackPressed() {
        // Mode 0 closes without setting a result. Mode 2 asks to confirm logout instead of
        // leaving, and the dialog's positive button leads to onLogoutConfirmed. The method returns
        // false in every mode.
        if (mMode == 0) {
            mActivity.finish();
        } else if (2 == mMode) {
            new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                    .setContentRes(R.string.ask_sure_to_log_out)
                    .setPositiveListener(LogoutConfirmListener.create(this))
                    .show();
        }
        return false;
    }

    void onLogoutConfirmed(DialogCallbacks dialogCallbacks) {
        logout();
    }

    private void logout() {
        // The order is: clear data, start the login screen, then finish this activity, so the
        // setup screen does not remain behind the login screen.
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.newTaskIntent(mActivity));
        mActivity.finish();
    }
}
