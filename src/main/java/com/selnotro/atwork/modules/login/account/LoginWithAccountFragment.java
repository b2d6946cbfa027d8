/*
 * Login screen for an account already stored on the device. It shows the stored user's avatar and
 * name and takes a password, plus a captcha when the captcha layout is shown. It then passes
 * these, with the stored username, to LoginHelper.performLogin. Views are bound in onViewCreated
 * and listeners attached right after, most of them through small adapter classes that call back
 * into package-private methods here. Each onResume reloads the user and posts a 20 ms task that
 * moves to the UI thread to show the forget-password link when enabled. When IES is enabled it may
 * also fill in the password and log in automatically.
 */
package com.selnotro.atwork.modules.login.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.IesManager;
import com.selnotro.atwork.helper.NotificationHelper;
import com.selnotro.atwork.helper.UserManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.model.IesAccount;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.orgsettings.AppSettings;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.helper.LoginHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.FileSender;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.LineVisibilityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginWithAccountFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginWithAccountFragment.class.getSimpleName();

    /**
     * Set in onAttach and used for settings, dialogs, IES calls and navigation, so those paths
     * need the fragment to be attached.
     */
    private Activity mActivity;
    private ScrollView rootScrollView;
    private KeyboardRelativeLayout keyboardLayout;
    private TextView switchAccountText;
    private ImageView avatarView;
    private ImageView cancelPasswordButton;
    private ImageView showHidePasswordButton;
    private TextView userNameText;
    private EditText passwordInput;
    private Button loginButton;
    private View passwordLineView;
    private View secureCodeLineView;
    private View secureCodeLayout;
    private ImageView secureCodeImage;
    private ImageView secureCodeRefreshImage;
    private EditText secureCodeInput;
    private View copyrightLayout;
    private TextView forgetPasswordText;
    /**
     * Created in loadCurrentUser when a stored user is found, otherwise created on first use in
     * login; the same instance is passed to LoginHelper.performLogin.
     */
    private LoadingController loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_with_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before initListeners, which dereferences them.
        bindViews(view);
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadCurrentUser may create loadingDialog before the IES auto-login, which runs 100 ms
        // later; login still creates the dialog itself if it is null.
        loadCurrentUser();
        scheduleUiRefresh();
        if (AppConfig.isIesEnabled) {
            initIes();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // PermissionManager state is cleared every time the fragment is paused.
        PermissionManager.getInstance().clear();
    }

    @Override
    public void onUiRefresh() {
        // Reuses the resume path, so a UI refresh also rechecks the forget-password link.
        scheduleUiRefresh();
    }

    private void initListeners() {
        keyboardLayout.setOnKeyboardChangeListener(KeyboardChangeListener.create(this));
        keyboardLayout.setOnClickListener(HideKeyboardClickListener.create(this));
        keyboardLayout.setOnKeyBoardHeightListener(KeyboardHeightForwarder.create(this));
        switchAccountText.setOnClickListener(this);
        cancelPasswordButton.setOnClickListener(this);
        showHidePasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Switches the clear button, the show/hide button and the login button background as the
        // password goes between empty and non-empty. onTextChanged sees the new text, so deleting
        // the last character passes false.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateInputButtons(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setOnFocusChangeListener(PasswordFocusListener.create(this));
        secureCodeInput.setOnFocusChangeListener(SecureCodeFocusListener.create(this));
        secureCodeRefreshImage.setOnClickListener(SecureCodeRefreshClickListener.create(this));
    }

    void onKeyboardHeightChanged(int state) {
        // Only state -3 triggers the scroll; other states are ignored. The scroll is posted on the
        // ScrollView to run 100 ms later rather than done here.
        if (state == -3) {
            rootScrollView.postDelayed(ScrollDownTask.create(this), 100);
        }
    }

    void scrollToBottom() {
        // Scrolls to a fixed y of 300 pixels, not to the real end of the content; x stays 0.
        rootScrollView.smoothScrollTo(0, 300);
    }

    void onHideKeyboardClick(View view) {
        hideKeyboard();
    }

    void applyKeyboardHeight(int keyboardHeight) {
        // Stores the height reported through KeyboardHeightForwarder in AppSettings; nothing in
        // this class reads it back.
        AppSettings.setKeyboardInputHeight(mActivity, keyboardHeight);
    }

    void onPasswordFocusChanged(View v, boolean hasFocus) {
        // Marks the password underline as selected while the field has focus and clears the mark
        // on focus loss; the view argument is not used.
        LineVisibilityUtils.setLineSelected(passwordLineView, hasFocus);
    }

    void onSecureCodeFocusChanged(View v, boolean hasFocus) {
        LineVisibilityUtils.setLineSelected(secureCodeLineView, hasFocus);
    }

    void onSecureCodeRefreshClick(View v) {
        // Reloads the captcha into secureCodeImage; any captcha text already typed is left as it
        // is.
        LoginHelper.loadCaptcha(secureCodeImage);
    }

    private void bindViews(View view) {
        rootScrollView = (ScrollView) view.findViewById(R.id.sv_root);
        keyboardLayout = (KeyboardRelativeLayout) view.findViewById(R.id.login_with_account_layout);
        switchAccountText = (TextView) view.findViewById(R.id.switch_account);
        avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
        cancelPasswordButton = (ImageView) view.findViewById(R.id.iv_cancel_pwd_input);
        showHidePasswordButton = (ImageView) view.findViewById(R.id.iv_pwd_input_show_or_hide);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        passwordInput = (EditText) view.findViewById(R.id.et_password_input);
        loginButton = (Button) view.findViewById(R.id.login_button);
        passwordLineView = view.findViewById(R.id.v_line_pwd_input);
        secureCodeLineView = view.findViewById(R.id.v_line_secure_code_input);
        secureCodeLayout = view.findViewById(R.id.secure_code_layout);
        // The captcha views are looked up inside secureCodeLayout, so that layout must exist in
        // fragment_login_with_account.
        secureCodeImage = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code);
        secureCodeRefreshImage = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);
        secureCodeInput = (EditText) secureCodeLayout.findViewById(R.id.et_login_secure_code);
        copyrightLayout = getView().findViewById(R.id.copyright_layout);
        copyrightLayout.setVisibility(DeviceUtils.isTablet(mActivity) ? View.VISIBLE : View.GONE);
        forgetPasswordText = (TextView) view.findViewById(R.id.tv_login_forget_password);
    }

    private void loadCurrentUser() {
        // The user comes from the local store by the saved login user id. When none is found, the
        // avatar and name stay as laid out and loadingDialog is not created here.
        String userId = AccountManager.getInstance().getLoginUserId(getActivity());
        final User user = UserManager.getInstance().getUserByIdLocal(userId);
        if (null != user) {
            loadAvatar(user);
            userNameText.setText(user.getShowName());
            loadingDialog = new LoadingController(mActivity);
        }
    }

    private void loadAvatar(User user) {
        // The avatar starts at 132 dp while loading. It shrinks to 100 dp once a bitmap loads and
        // returns to 132 dp on failure, when the default avatar is shown.
        setAvatarSize(132);
        ImageLoader.displayImage(user.mAvatar, avatarView, createAvatarOptions(), new ImageLoader.BitmapLoadCallback() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                setAvatarSize(100);
            }

            @Override
            public void onLoadFailed() {
                setAvatarSize(132);
            }
        });
    }

    private void setAvatarSize(int sizeDp) {
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        // Width and height get the same pixel value, so the avatar view stays square.
        layoutParams.height = DensityUtils.dip2px(AtworkApplication.appContext, sizeDp);
        layoutParams.width = DensityUtils.dip2px(AtworkApplication.appContext, sizeDp);
        avatarView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(final View view) {
        List<Object> list = new ArrayList<>();
        list.add(view);
        // Reports the click with the fragment's class path before switching on the view id; ids
        // that are not listed do nothing.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/login/fragment/LoginWithAccountFragment",
                "onClick", "onClick(Landroid/view/View;)V");
        switch (view.getId()) {
            case R.id.login_button:
                // The keyboard is hidden before the login starts.
                hideKeyboard();
                login();
                break;
            case R.id.switch_account:
                switchAccount();
                break;
            case R.id.iv_cancel_pwd_input:
                // Clearing the text fires the TextWatcher, which hides both password buttons
                // again.
                passwordInput.setText("");
                break;
            case R.id.iv_pwd_input_show_or_hide:
                // The check is an exact match against text plus password variation. Masked input
                // switches to plain text with the show icon; any other type switches to masked
                // with the hide icon. After each switch the cursor is moved to the end, because
                // setInputType can reset the selection.
                if ((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == passwordInput.getInputType()) {
                    showHidePasswordButton.setImageResource(R.mipmap.icon_show_pwd);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordInput.setSelection(passwordInput.getText().length());
                } else {
                    showHidePasswordButton.setImageResource(R.mipmap.icon_hide_pwd);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                break;
        }
    }

    /**
     * The argument is true when the password field holds text. The hidden buttons use INVISIBLE,
     * so they keep their space in the layout.
     */
    private void updateInputButtons(boolean password) {
        if (password) {
            cancelPasswordButton.setVisibility(View.VISIBLE);
            showHidePasswordButton.setVisibility(View.VISIBLE);
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
        } else {
            cancelPasswordButton.setVisibility(View.INVISIBLE);
            showHidePasswordButton.setVisibility(View.INVISIBLE);
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        }
    }

    private void login() {
        String password = passwordInput.getText().toString();
        String secureCodeText = secureCodeInput.getText().toString();
        // Returns without any message on an empty password, and on an empty captcha only when the
        // captcha layout is actually shown on screen.
        if (TextUtils.isEmpty(password)) {
            return;
        }
        if (secureCodeLayout.isShown() && TextUtils.isEmpty(secureCodeText)) {
            return;
        }
        // The username is the stored one, not user input; the password and captcha are sent as
        // typed, without trimming.
        String username = AccountManager.getInstance().getLoginUsername(mActivity);
        if (null == loadingDialog) {
            loadingDialog = new LoadingController(mActivity);
        }
        loadingDialog.showMessage(getResources().getString(R.string.login_message));
        NotificationHelper.getInstance().clear();
        // isShown is read again here to tell LoginHelper whether the captcha was required; the
        // captcha layout and image are passed along with it.
        LoginHelper.performLogin(mActivity, username, password, secureCodeText, loadingDialog, secureCodeLayout, secureCodeImage, secureCodeLayout.isShown());
    }

    public void switchAccount() {
        // Opens LoginActivity with the account-switch flag set to true and sets a right-to-left
        // slide just after startActivity, as the transition requires. Then it finishes the host
        // activity, so this screen is not left in the back stack.
        Intent intent = LoginActivity.newAccountSwitchIntent(mActivity, true);
        getActivity().startActivity(intent);
        mActivity.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
        mActivity.finish();
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(new WeakReference<Activity>(mActivity));
    }

    @Override
    protected boolean onBackPressed() {
        // Back finishes the host activity directly; the false return goes to BaseFragment.
        mActivity.finish();
        return false;
    }

    /**
     * Memory and disk caching are on, and loading, an empty URI and failure all show the default
     * login avatar. RoundedBitmapDisplayer rounds the corners with a 180 px radius.
     */
    public DisplayImageOptions createAvatarOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(R.mipmap.default_login_avatar);
        builder.showImageForEmptyUri(R.mipmap.default_login_avatar);
        builder.showImageOnFail(R.mipmap.default_login_avatar);
        builder.displayer(new RoundedBitmapDisplayer(180));

        return builder.build();
    }

    private void initIes() {
        // An init failure is logged and sent through FileSender, but the flow goes on and
        // requestIesLogin is still called.
        boolean initResult = IesManager.getInstance().initIes(mActivity);
        if (!initResult) {
            LogUtil.e("IES", "init ies result = " + initResult);
            FileSender.sendFile(mActivity, "mainActivity, init ies result = " + initResult);
        }

        int requestIesLoginResult = IesManager.getInstance().requestIesLogin(mActivity);
        // Only a result of 0 continues; any other value is logged and sent, and no password is
        // filled.
        if (requestIesLoginResult != 0) {
            LogUtil.e("IES", "requestIesLogin result = " + requestIesLoginResult);
            FileSender.sendFile(mActivity, "requestIesLogin result = " + requestIesLoginResult);
        } else {

            IesAccount userInfo = IesManager.getInstance().getIesAccount(mActivity);
            if (null != userInfo) {
                // new Handler binds to the calling thread's looper, and the fill runs 100 ms
                // later; a null account means no auto-login.
                new Handler().postDelayed(IesPasswordFillTask.create(this, userInfo), 100);
            }
        }
    }

    void fillIesPassword(IesAccount userInfo) {
        // 执行自动登录
        if (!TextUtils.isEmpty(userInfo.iesPassword)) {
            // An empty iesPassword leaves the field alone. Otherwise setting the text fires the
            // TextWatcher, and login then runs its own checks, including the captcha check.
            passwordInput.setText(userInfo.iesPassword);
            login();
        }
    }

    private void scheduleUiRefresh() {
        // Two steps: this 20 ms Handler post runs ForgetPasswordCheckTask, which then uses
        // runOnUiThread to run ForgetPasswordVisibilityTask.
        new Handler().postDelayed(ForgetPasswordCheckTask.create(this), 20);
    }

    void scheduleForgetPasswordCheck() {
        mActivity.runOnUiThread(ForgetPasswordVisibilityTask.create(this));
    }

    void updateForgetPasswordVisibility() {
        // The link is only made visible here, with its text set from resources; when the feature
        // is disabled this method leaves the view unchanged.
        if(AppConfig.isForgetPasswordEnabled()) {
            forgetPasswordText.setText(R.string.forget_pwd);
            forgetPasswordText.setVisibility(View.VISIBLE);
        }
    }

}
