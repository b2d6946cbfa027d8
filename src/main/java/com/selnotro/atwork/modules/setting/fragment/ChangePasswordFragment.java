/*
 * Lets the user change their password, either in DEFAULT mode, which asks for the old password, or
 * in other modes, where the old password comes from the fragment arguments and an initial-change
 * tip is shown. onCreateView binds views, attaches listeners, reads arguments and then paints the
 * screen from the mode and the domain password settings. Text watchers copy the typed values into
 * fields and recolour the title-bar action; submit validates locally, shows a loading dialog and
 * calls UserApi.modifyPassword. On success the returned token is saved and the screen closes or
 * navigates home, or the user is logged out to the login screen.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.model.domain.SwitchMode;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity.Mode;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = ChangePasswordFragment.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private RelativeLayout oldPasswordLayout;
    private EditText oldPasswordEdit;
    /**
     * Mirrors of the three inputs kept by the text watchers; submit reads oldPassword from here,
     * and outside DEFAULT mode it holds the DATA_OLD_PWD argument because the old-password row is
     * hidden.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    private LoadingController progressDialog;



    /**
     * Stays DEFAULT, and userLoginBefore stays true, only when no arguments bundle is given; with
     * a bundle, a missing DATA_USER_LOGIN_BEFORE reads as false.
     */
    private Mode mode = Mode.DEFAULT;
    private TextView initTipText;
    private TextView strengthTipText;
    private TextView commitButton;
    private boolean userLoginBefore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Order matters: the listeners need the bound views, and updateView branches on the mode
        // that parseArguments sets.
        bindViews(view);
        initListeners();
        parseArguments();
        updateView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void parseArguments() {
        Bundle args = getArguments();
        if (null != args) {
            mode = (Mode) args.getSerializable("DATA_MODE");
            oldPassword = args.getString("DATA_OLD_PWD");
            userLoginBefore = args.getBoolean("DATA_USER_LOGIN_BEFORE");
        }
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        initTipText = (TextView) view.findViewById(R.id.tv_init_change_pwd_tip);
        commitButton = (TextView) view.findViewById(R.id.tv_commit_pwd);

        oldPasswordLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_old_password_view);
        oldPasswordEdit = (EditText) view.findViewById(R.id.change_password_old_password);

        newPasswordEdit = (EditText) view.findViewById(R.id.change_password_new_password);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.change_password_confirm_new_password);
        strengthTipText = (TextView) view.findViewById(R.id.tv_pwd_strength_tip);

    }

    private void updateView() {
        titleText.setText(getString(R.string.change_password));
        // In DEFAULT mode the save action starts grey and turns black once all three fields are
        // filled; other modes hide the old-password row, show the initial tip and configure the
        // action through updateRightButton.
        if (Mode.DEFAULT == mode) {
            initTipText.setVisibility(View.GONE);
            oldPasswordLayout.setVisibility(View.VISIBLE);

            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.save));
            rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));

        } else {
            initTipText.setVisibility(View.VISIBLE);
            oldPasswordLayout.setVisibility(View.GONE);

            updateRightButton();
        }

        strengthTipText.setText(getPasswordStrengthTip());
    }

    private void updateRightButton() {
        // With skip enabled, the title action reads as skip and the separate commit button does
        // the saving; otherwise the title action saves and the commit button is hidden.
        if (SwitchMode.ENABLED == DomainSettingsManager.getInstance().getPasswordSkipMode()) {
            // 初始化模式 可以点击 跳过/保存
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.over_jump));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.save));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/setting/fragment/ChangePasswordFragment",
                "onClick", "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                onBackPressed();
                break;

            case R.id.tv_commit_pwd:
                submit();
                break;

            case R.id.title_bar_common_right_text:
                // The title action skips only in INIT_CHANGE mode with skip enabled: the login
                // flow step is reset and the user goes home without changing the password; in
                // every other case it submits.
                if (Mode.INIT_CHANGE == mode && SwitchMode.ENABLED == DomainSettingsManager.getInstance().getPasswordSkipMode()) {
                    clearUserSession();
                    LoginHelper.navigateToHome(getActivity(), userLoginBefore);
                    finish(false);
                } else {
                    submit();
                }

                break;
        }

    }

    private void submit() {
        // Read from the field rather than the edit text, so the argument value is used outside
        // DEFAULT mode.
        String oldPwd = oldPassword;
        String newPwd = newPasswordEdit.getText().toString();
        String confirmPwd = confirmPasswordEdit.getText().toString();

        // The old password is required only in DEFAULT mode. Checks run in this order
        // and stop at the first failure.
        if (Mode.DEFAULT == mode && TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showToast(getString(R.string.please_input_old_password));
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(getString(R.string.please_input_new_password));
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showToast(getString(R.string.please_input_confirm_password));
            return;
        }

        if (!confirmPwd.equals(newPwd)) {
            ToastUtils.showToast(getString(R.string.new_not_equal_confirm));
            return;
        }

        // newPwd and confirmPwd are equal at this point, so validating either one gives the same
        // result.
        if (!isPasswordValid(confirmPwd)) {
            ToastUtils.showToast(getString(getPasswordStrengthTip()));
            return;
        }

        // If oldPwd is null this check is false and the request goes ahead.
        if (confirmPwd.equals(oldPwd)) {
            ToastUtils.showToast(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
            return;
        }

        // The dialog is kept in a field so the API callback can dismiss it.
        progressDialog = new LoadingController(mActivity);
        progressDialog.show(R.string.changing_password);
        requestChangePassword(oldPwd, confirmPwd);
    }

    /**
     * Accepts the password if any domain regex matches it as a whole, since String.matches anchors
     * both ends; with the single regex .{8,}, abcd1234 passes and abc123 fails. An empty regex
     * list rejects every password.
     */
    private boolean isPasswordValid(String confirmPwd) {
        boolean isValid = false;
         String[] passwordRegular = DomainSettingsManager.getInstance().getPasswordRegexes();
         for (String regular : passwordRegular) {
             if (confirmPwd.matches(regular)) {
                 isValid = true;
                 break;
             }
         }

        return isValid;
    }

    private void requestChangePassword(String oldPwd, String newPwd) {
        // The username comes from AccountManager for the current activity; oldPwd may be null
        // outside DEFAULT mode.
        UserApi.getInstance().modifyPassword(getActivity(), AccountManager.getInstance().getLoginUsername(getActivity()), oldPwd, newPwd, new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Dismissed and cleared before the error is handled, so a later submit builds a
                // new dialog.
                if(progressDialog !=null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ErrorHandler.handleError(ErrorHandler.ErrorType.ChangePwd, errorCode, errorMsg);

            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((ModifyPasswordResponse) response);
            }

            public void handleResponse(ModifyPasswordResponse response) {
                progressDialog.dismiss();

                // With forceRelogin, success always ends in a logout to the login screen.
                // Otherwise a missing token also logs out, while a returned token is saved with
                // the new password before DEFAULT mode closes the screen and other modes go home;
                // the success toast shows in every branch.
                if(AppConfig.forceRelogin){
                    toast(R.string.chang_password_success);
                    logout();
                }else {
                    if (null == response.mLoginToken) {
                        logout();

                    } else {

                        saveToken(response, newPwd);

                        if (Mode.DEFAULT == mode) {
                            finish();

                        } else {
                            clearUserSession();
                            LoginHelper.navigateToHome(mActivity, userLoginBefore);
                            finish(false);
                        }
                    }
                    toast(R.string.chang_password_success);

                }


            }

        });
    }

    private void clearUserSession() {
        // Sets the login flow step to -1 through OrgManager; both the skip path and a successful
        // non-DEFAULT change do this before navigating home.
        OrgManager.getInstance().setLoginFlowStep(mActivity, -1);
    }


    public void saveToken(ModifyPasswordResponse response, String pwd) {
        // The token is stored against the application context; the new password is stored only
        // when AppConfig.rememberPassword is set.
        response.saveLoginToken(AtworkApplication.appContext);

        if (AppConfig.rememberPassword) {
            AccountManager.getInstance().savePassword(AtworkApplication.appContext, pwd);
        }

    }

    private int getPasswordStrengthTip() {
        // WEAK and STRONG each pick their own tip; any other strength value, null included, falls
        // through to the middle tip. The same id serves as the label text and as the
        // failed-validation toast.
        return PasswordStrength.WEAK == DomainSettingsManager.getInstance().getPasswordStrength() ? R.string.pwd_weak_level_tip :
                PasswordStrength.STRONG == DomainSettingsManager.getInstance().getPasswordStrength() ? R.string.pwd_strong_level_tip :
                        R.string.pwd_middle_level_tip;
    }


    private void logout() {
        // Clears app data, opens the login screen with a new-task intent and finishes the host
        // activity.
        AtworkApplication.clearData();
        Intent intent = LoginWithAccountActivity.newTaskIntent(mActivity);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Each watcher stores its field's text, greys the title action when that field becomes
        // empty and lets updateCommitState turn it black; this changes colour only, since the
        // action stays clickable and submit validates anyway.
        oldPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                oldPassword = sequence.toString();

                if (StringUtils.isEmpty(sequence.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateCommitState();

            }


        });


        newPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                newPassword = sequence.toString();

                if (StringUtils.isEmpty(sequence.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateCommitState();

            }


        });

        confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                confirmPassword = sequence.toString();

                if (StringUtils.isEmpty(sequence.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }
                updateCommitState();

            }


        });



    }

    private void updateCommitState() {
        // Turns the action black only when all three values are non-empty and never greys it,
        // leaving greying to the watchers; outside DEFAULT mode oldPassword comes from the
        // arguments.
        if(!StringUtils.isEmpty(oldPassword) && !StringUtils.isEmpty(newPassword)  &&!StringUtils.isEmpty(confirmPassword)){
            rightText.setTextColor(getResources().getColor(R.color.common_item_black));
        }
    }

    @Override
    protected boolean onBackPressed() {
        // DEFAULT mode simply closes; other modes show a confirmation dialog whose positive button
        // logs the user out.
        if (Mode.DEFAULT == mode) {
            finish();
        } else {
            CommonAlertDialog commonAlertDialog = new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE);
            commonAlertDialog
                    .setContentRes(R.string.ask_sure_to_log_out)
                    .setPositiveListener(ChangePasswordLogoutListener.create(this))
                    .show();
        }
        return false;
    }

    /**
     * Called by ChangePasswordLogoutListener when the logout dialog is confirmed.
     */
    void onLogoutConfirmed(DialogCallbacks dialogCallbacks) {
        logout();

    }

    /**
     * Re-applies the mode and domain settings to the views, so it is valid only after onCreateView
     * has bound them.
     */
    public void refreshView() {
        updateView();
    }
}
