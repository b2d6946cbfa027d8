/*
 * Login screen that collects a user name, a password and, when its layout is shown, a captcha,
 * then passes them to LoginHelper.performLogin. On creation it closes the IM socket. If the app is
 * not yet initialized, it runs initialization on a thread pool behind a loading dialog. Because
 * the instance is retained, onDetach drops that dialog and onAttach rebuilds it for a new activity
 * while initRunning is true. Each view gets a listener created from this fragment. On resume it
 * refreshes the account-switch views after a short delay and, when enabled, tries an automatic
 * login with IES credentials.
 */
package com.selnotro.atwork.modules.login.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.helper.IesManager;
import com.selnotro.atwork.helper.NotificationHelper;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.support.AtworkConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.IesAccount;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.tab.click.NativeTabManager;
import com.selnotro.atwork.utils.AppInitUtils;
import com.selnotro.atwork.utils.FileSender;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.LineVisibilityUtils;

public class LoginFragment extends BaseFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private KeyboardRelativeLayout rootLayout;
    private ScrollView scrollView;
    private EditText usernameInput;         // username input edittext
    private ImageView usernameClearButton;  // clear username button
    private EditText passwordInput;         // password input edittext
    private ImageView passwordClearButton;  // clear password button
    private ImageView passwordToggleButton; // toggle show password button
    private Button loginButton;             // start login button
    private TextView smsLoginText;
    private TextView forgetPwdText;
    private TextView registerText;
    private ImageView avatarImage;
    private ImageView backButton; // back button
    /**
     * Taken from the ACCOUNT_SWITCH argument in initData; it decides whether the back button shows
     * and what onBackPressed does.
     */
    private boolean accountSwitch; // is account switch
    private View secureCodeLayout;
    private ImageView secureCodeImage;
    private ImageView secureCodeRefreshButton;
    private EditText secureCodeInput;
    private View usernameLine;
    private View passwordLine;
    private View secureCodeLine;
    private View copyrightLayout;
    private LoadingController loadingDialog;
    /**
     * Exists only while loadDataAsync's work runs; initRunning stays true from its start until
     * onPostExecute.
     */
    private LoadingController initLoadingController;
    private boolean initRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On the first attach, initRunning is still false because onCreate has not run yet. The
        // check matters after activity recreation, when onDetach has dropped the old dialog and
        // the task is still running.
        if (initRunning && initLoadingController == null) {
            initLoadingController = new LoadingController(activity);
            initLoadingController.showWithTimeout(false, -1L);
        }
    }

    @Override
    public void onDetach() {
        // The dialog belongs to the departing activity; onPostExecute accepts the null left here.
        if (initLoadingController != null) {
            initLoadingController.dismiss();
            initLoadingController = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDefaultBehaviorEnabled = false;

        // Keeps initRunning and the running task tied to this same object across activity
        // recreation.
        setRetainInstance(true);

        ImSocketService.closeConnection();

        prepareAppData(getActivity());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because initData and both listener setups use the fields it
        // assigns.
        findViews(view);
        initData();
        setKeyboardListeners();

        setListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is re-read from AppConfig on each resume, so a change made while paused is
        // picked up.
        delayRefreshLoginState(AppConfig.getInstance().isLoginSwitchEnabled());

        if (AppConfig.isIesEnabled) {
            loginWithIes();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        PermissionManager.getInstance().clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refreshView() {
        delayRefreshLoginState(AppConfig.getInstance().isLoginSwitchEnabled());
    }


    /**
     * new Handler() binds to the calling thread's looper, which is the main thread when called
     * from onResume; the task runs 20 ms later.
     */
    private void delayRefreshLoginState(boolean loginSwitch) {

        new Handler().postDelayed(LoginStateUpdateTask.create(this, loginSwitch), 20);
    }

    void updateLoginStateOnUi(final boolean loginSwitch) {
        mActivity.runOnUiThread(LoginAccountSwitchViewsTask.create(this, loginSwitch));
    }

    /**
     * Register and SMS entries are hidden while switching is enabled. The forget-password entry is
     * only ever made visible here, so with the feature off it keeps its layout visibility.
     */
    void updateAccountSwitchViews(boolean loginSwitch) {

        ViewVisibilityUtils.setVisible(registerText, !loginSwitch);
        ViewVisibilityUtils.setVisible(smsLoginText, !loginSwitch);
        if (AppConfig.isForgetPasswordEnabled()) {
            forgetPwdText.setText(R.string.forget_pwd);
            forgetPwdText.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        try {
            // A null anywhere in the config chain throws NullPointerException, which is caught and
            // leaves the avatar unchanged.
            String avatarAddress = AppHolder.getInstance().config.login.avatarUrl;
            if(!TextUtils.isEmpty(avatarAddress)) {
                NativeTabManager.getInstance().setIcon(avatarImage, avatarAddress, 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        loadingDialog = new LoadingController(mActivity);


        // With no arguments, accountSwitch is false: no back button, and back sends the task away.
        Bundle bundle = getArguments();
        if (bundle == null) {
            accountSwitch = false;
        } else {
            accountSwitch = bundle.getBoolean("ACCOUNT_SWITCH", false);
        }

        if (accountSwitch) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    // ----------------------------- Set Listeners -----------------------------

    private void setListeners() {

        // Set a click listener, when user click the blank area, keyboard will hide automatically
        rootLayout.setOnClickListener(LoginHideKeyboardClickListener.create(this));

        // Add a textWatcher for usernameInput editText to enable clearUsernameBtn when this editText has text
        usernameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButtonBackground();
                updateClearButton(usernameClearButton, editable);
            }
        });

        // Add a textWatcher for passwordInput editText to enable clearPasswordBtn and togglePasswordBtn
        // when this editText has text
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButtonBackground();
                updateClearButton(passwordClearButton, editable);
                updateClearButton(passwordToggleButton, editable);
            }
        });

        secureCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateLoginButtonBackground();
            }
        });

        // Set a click listener, when user click this button, this editText will be empty
        usernameClearButton.setOnClickListener(LoginClearUsernameClickListener.create(this));

        // Set a click listener, when user click this button, this editText will be empty
        passwordClearButton.setOnClickListener(LoginClearPasswordClickListener.create(this));

        // Set a click listener, when user click this button, this password will show text
        passwordToggleButton.setOnClickListener(LoginPasswordToggleClickListener.create(this));

        // Set a click listener, when user click this button, start login
        loginButton.setOnClickListener(LoginSubmitClickListener.create(this));

        smsLoginText.setOnClickListener(LoginSmsCodeClickListener.create(this));

        registerText.setOnClickListener(LoginRegisterClickListener.create(this));

        forgetPwdText.setOnClickListener(LoginForgetPasswordClickListener.create(this));

        // Set a click litsttener, when this activity is not main activity, user can exit login fragment
        backButton.setOnClickListener(LoginBackClickListener.create(this));

        secureCodeRefreshButton.setOnClickListener(LoginSecureCodeRefreshClickListener.create(this));

        usernameInput.setOnFocusChangeListener(LoginUsernameFocusListener.create(this));

        passwordInput.setOnFocusChangeListener(LoginPasswordFocusListener.create(this));

        secureCodeInput.setOnFocusChangeListener(LoginSecureCodeFocusListener.create(this));
    }



    void hideKeyboardOnClick(View view) {
        KeyboardUtil.hideKeyboard(mActivity);
    }

    void clearUsername(View view) {
        usernameInput.setText("");
    }

    void clearPassword(View view) {
        passwordInput.setText("");
    }

    void togglePasswordVisibility(View view) {

        // 129 is the sum of the two InputType flags set in the else branch (1 and 128). A hidden
        // password therefore switches to plain text, and any other type switches back to hidden.
        if (129 == passwordInput.getInputType()) {
            passwordToggleButton.setImageResource(R.mipmap.icon_show_pwd);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            // Puts the cursor back at the end of the text after the input type changes.
            passwordInput.setSelection(passwordInput.getText().length());
        } else {
            passwordToggleButton.setImageResource(R.mipmap.icon_hide_pwd);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setSelection(passwordInput.getText().length());
        }
    }


    void onLoginClick(View view) {
        if (canLogin()) {
            KeyboardUtil.hideKeyboard(mActivity);
            doLogin();
        }
    }

    void openTermsPage(View view) {
        // The register URL is a format string, filled with 1 here and 0 in openRegisterPage; the
        // title is the only other difference.
        String url = String.format(ApiConfig.getInstance().getRegisterUrl(), 1);
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url).setTitle(getString(R.string.valid_info)).setNeedShare(false);
        startActivity(WebViewActivity.createIntent(mActivity, webViewControlAction));
    }

    void openRegisterPage(View view) {
        String url = String.format(ApiConfig.getInstance().getRegisterUrl(), 0);
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url).setTitle(getString(R.string.new_register)).setNeedShare(false);
        startActivity(WebViewActivity.createIntent(mActivity, webViewControlAction));
    }

    void openForgetPwdPage(View view) {
        // Uses the same flag that makes the entry visible in updateAccountSwitchViews, so a click
        // does nothing when the feature is off.
        if (AppConfig.isForgetPasswordEnabled()) {

            WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(AppConfig.FORGET_PWD_URL).setNeedShare(false);
            startActivity(WebViewActivity.createIntent(mActivity, webViewControlAction));
        }
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    void refreshSecureCode(View view) {

        LoginHelper.loadCaptcha(secureCodeImage);
    }

    void onUsernameFocusChange(View view, boolean isFocus) {
        // While the field is focused, the clear button follows its text; losing focus always hides
        // it, even when text is present.
        LineVisibilityUtils.setLineSelected(usernameLine, isFocus);

        if (isFocus) {
            updateClearButton(usernameClearButton, usernameInput.getText());
        } else {
            usernameClearButton.setVisibility(View.INVISIBLE);
        }
    }

    void onPasswordFocusChange(View view, boolean isFocus){
        LineVisibilityUtils.setLineSelected(passwordLine, isFocus);

        if (isFocus) {
            updateClearButton(passwordClearButton, passwordInput.getText());
            updateClearButton(passwordToggleButton, passwordInput.getText());
        } else {
            passwordClearButton.setVisibility(View.INVISIBLE);
            passwordToggleButton.setVisibility(View.INVISIBLE);
        }
    }

    void onSecureCodeFocusChange(View view, boolean isFocus) {
        LineVisibilityUtils.setLineSelected(secureCodeLine, isFocus);
    }

    private void updateClearButton(ImageView imageView, Editable editable) {
        if (editable != null && editable.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only user name and password decide the style; the captcha watcher calls this too, but
     * captcha text never changes the result.
     */
    private void updateLoginButtonBackground() {

        if (usernameInput.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        } else if (passwordInput.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        } else {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
        }
    }

    private void doLogin() {
        loadingDialog.showMessage(getResources().getString(R.string.login_message));

        // username & password
        String username = usernameInput.getText().toString().trim().toLowerCase();
        // The password is sent exactly as typed, with no trimming or case change.
        String password = passwordInput.getText().toString();
        String captcha = secureCodeInput.getText().toString();

        // The normalized name is written back with the cursor at its end; for example, " Alice "
        // becomes "alice" with the cursor at 5. setText fires the watcher, which can show the
        // clear button again, so the hide calls must come after it.
        int stackIndex = username.length();
        usernameInput.setText(username);
        usernameInput.setSelection(stackIndex, stackIndex);

        setImageVisibility(passwordClearButton, View.INVISIBLE);
        setImageVisibility(passwordToggleButton, View.INVISIBLE);
        setImageVisibility(usernameClearButton, View.INVISIBLE);

        NotificationHelper.getInstance().clear();

        // The captcha flag is secureCodeLayout.isShown(), which is false if the layout or any
        // ancestor is hidden.
        LoginHelper.performLogin(mActivity, username, password, captcha, loadingDialog, secureCodeLayout, secureCodeImage, secureCodeLayout.isShown());

    }

    /**
     * Captcha text is required only while its layout is shown; user name and password are always
     * required.
     */
    private boolean canLogin() {

        return !StringUtils.isEmpty(usernameInput.getText().toString())
                && !StringUtils.isEmpty(passwordInput.getText().toString())
                && (!secureCodeLayout.isShown() || !TextUtils.isEmpty(secureCodeInput.getText().toString()));
    }

    private void setKeyboardListeners() {
        rootLayout.setOnKeyboardChangeListener(LoginFragmentKeyboardListener.create(this));

        rootLayout.setOnKeyBoardHeightListener(LoginFragmentHeightListener.create(this));
    }

    void onKeyboardChange(int state) {
        // scroll the inputs into view for this keyboard state
        if (state == -3) {
            scrollToInputDelayed();
        }
    }

    void onKeyboardHeightChanged(int height) {
        AppSettings.setKeyboardInputHeight(mActivity, height);
    }

    private void findViews(View view) {
        rootLayout = (KeyboardRelativeLayout) getView().findViewById(R.id.login_layout);
        scrollView = (ScrollView) view.findViewById(R.id.login_scroll);
        usernameInput = (EditText) view.findViewById(R.id.et_login_username_EditText);
        usernameClearButton = (ImageView) view.findViewById(R.id.iv_login_username_cancel_btn);
        passwordInput = (EditText) view.findViewById(R.id.et_login_password);
        passwordClearButton = (ImageView) view.findViewById(R.id.iv_login_password_cancel_btn);
        passwordToggleButton = (ImageView) view.findViewById(R.id.iv_pwd_input_show_or_hide);
        loginButton = (Button) view.findViewById(R.id.login_login_button);
        registerText = (TextView) view.findViewById(R.id.tv_login_register_button);
        smsLoginText = (TextView) view.findViewById(R.id.tv_login_with_sms_code);
        forgetPwdText = (TextView) view.findViewById(R.id.tv_forget_pwd);
        avatarImage = (ImageView) view.findViewById(R.id.iv_login_user_avatar);

        backButton = (ImageView) view.findViewById(R.id.iv_back);

        secureCodeLayout = view.findViewById(R.id.secure_code_layout);
        // The captcha views are looked up inside secureCodeLayout, so they must be its descendants
        // in the layout.
        secureCodeImage = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code);
        secureCodeRefreshButton = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);
        secureCodeInput = (EditText) secureCodeLayout.findViewById(R.id.et_login_secure_code);

        copyrightLayout = getView().findViewById(R.id.copyright_layout);
        copyrightLayout.setVisibility(DeviceUtils.isTablet(mActivity) ? View.VISIBLE : View.GONE);

        usernameLine = view.findViewById(R.id.v_username_input_line);
        passwordLine = view.findViewById(R.id.v_password_input_line);
        secureCodeLine = view.findViewById(R.id.v_line_secure_code_input);
    }

    private void scrollToInputDelayed() {
        // Defers scrollToInput by 100 ms through the scroll view's message queue.
        scrollView.postDelayed(LoginScrollToInputTask.create(this), 100);

    }

    void scrollToInput() {
        // Scrolls to a fixed y of 300 pixels, whichever field has focus.
        scrollView.smoothScrollTo(0, 300);
    }


    @Override
    protected boolean onBackPressed() {
        if (accountSwitch) {
            startActivity(LoginWithAccountActivity.newIntent(mActivity));
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            mActivity.finish();
        } else {
            mActivity.moveTaskToBack(true);
        }
        return true;
    }


    private void setImageVisibility(ImageView imageView, int visibility) {
        imageView.setVisibility(visibility);
    }

    private void loginWithIes() {
        // A failed init is logged and sent through FileSender, but the login request below still
        // runs.
        boolean initSuccess = IesManager.getInstance().initIes(mActivity);
        if (!initSuccess) {
            LogUtil.e("IES", "init ies result = " + initSuccess);
            FileSender.sendFile(mActivity, "mainActivity, init ies result = " + initSuccess);
        }

        int res = IesManager.getInstance().requestIesLogin(mActivity);
        // 0 means the login request succeeded
        if (res != 0) {
            LogUtil.e("IES", "requestIesLogin result = " + res);
            FileSender.sendFile(mActivity, "requestIesLogin result = " + res);
        } else {

            // A null account ends the attempt silently; otherwise filling and login run 100 ms
            // later on this thread's handler.
            IesAccount iesAccount = IesManager.getInstance().getIesAccount(mActivity);
            if (iesAccount != null) {
                new Handler().postDelayed(LoginFragmentIesTask.create(this, iesAccount), 100);
            }
        }
    }

    void fillIesAccountAndLogin(IesAccount iesAccount) {
        // Setting the fields fires their watchers before doLogin. doLogin is called directly, so
        // the canLogin check and the keyboard hide done by onLoginClick are not applied.
        if (!TextUtils.isEmpty(iesAccount.iesAccountName) && !TextUtils.isEmpty(iesAccount.iesPassword)) {

            usernameInput.setText(iesAccount.iesAccountName);
            passwordInput.setText(iesAccount.iesPassword);

            doLogin();
        }
    }

    private void prepareAppData(Context context) {

        // Both branches end in AppSettings.initEncryptMode: synchronously here when already
        // initialized, otherwise on the pool thread after AppInitUtils.initialize.
        if (!AppInitUtils.isInitialized(context)) {
            loadDataAsync(context);

        } else {
            AppSettings.initEncryptMode(context);
        }

    }


    @SuppressLint("StaticFieldLeak")
    private void loadDataAsync(Context context) {
        initLoadingController = new LoadingController(context);
        // The dialog and the flag are set before the task is submitted, so onPostExecute always
        // finds them to clear.
        initRunning = true;

        initLoadingController.showWithTimeout(false, -1L);
        new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                // The MobileDispatcher start and end calls bracket the initialization work on the
                // pool thread.
                MobileDispatcher.IxnodorThreadStart();
                AppInitUtils.initialize(context);
                AppSettings.initEncryptMode(context);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread. The dialog may already be null after a detach, and
                // since initRunning is now false, a later onAttach will not rebuild it.
                initRunning = false;
                if (initLoadingController != null) {
                    initLoadingController.dismiss();
                    initLoadingController = null;
                }
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }
}
