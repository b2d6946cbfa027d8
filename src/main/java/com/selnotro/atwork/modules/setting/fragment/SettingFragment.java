/*
 * Main settings screen: a title bar with a back button, a list of setting names from a string
 * array, and a logout text. An item tap compares the tapped string, ignoring case, against
 * localized resource strings and opens the matching settings activity. Logout first leaves any
 * meeting VoipCallUtils reports as being handled, then posts LogoutRunnable. About 100 ms later
 * that runnable clears app data, opens a login screen, finishes this screen and closes the IM
 * socket connection.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.CommonArrayAdapter;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;
import com.selnotro.atwork.modules.voip.notify.VoipCallUtils;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = SettingFragment.class.getSimpleName();

    private CommonArrayAdapter settingAdapter;
    private ImageView backButton;
    private TextView titleText;
    private ListView settingList;
    private TextView logoutText;

    private String[] settingItems;
    private TypedArray settingIcons;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        bindViews(view);
        setup();
        initSettingList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        settingList = (ListView) view.findViewById(R.id.setting_list);
        settingList.setDivider(null);
        logoutText = (TextView) view.findViewById(R.id.setting_logout_tv);
    }

    private void setup() {
        backButton.setOnClickListener(this);
        settingList.setOnItemClickListener(this);
        logoutText.setOnClickListener(this);
    }

    private void initSettingList() {
        titleText.setText(getString(R.string.setting));
        settingItems = getResources().getStringArray(R.array.setting_array);

        settingIcons = null;
        // The rows come from R.array.setting_array. onItemClick reads each row back with
        // getItemAtPosition and casts it to String, so every entry must equal one of the resource
        // strings checked there for its tap to open anything.
        settingAdapter = new CommonArrayAdapter(mActivity, settingItems, settingIcons);
        settingList.setAdapter(settingAdapter);
    }

    @Override
    public void onClick(View v) {
        List<Object> params = new ArrayList<>();
        params.add(v);
        MobileDispatcher.monitorListener(params,"com/selnotro/atwork/modules/setting/fragment/SettingFragment", "onClick", "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                finish();
                break;
            // leaveVoipChannel is called before logout is scheduled, but doLogout does not wait
            // for its OnLeaveListener callback.
            case R.id.setting_logout_tv:
                //关闭VoIP
                leaveVoipChannel();
                //退出登录
                doLogout();
                break;
        }
    }

    private void doLogout() {
        // A no-argument Handler uses the calling thread's Looper, which is the UI thread for a
        // click. logout therefore runs there about 100 ms after this handler returns.
        new android.os.Handler().postDelayed(LogoutRunnable.create(this), 100);
    }

    void logout() {
        // Data is cleared before the login intent is built. Which login screen opens depends on
        // the static AppConfig.useLoginActivity flag.
        AtworkApplication.clearData();
        if (AppConfig.useLoginActivity) {
            mActivity.startActivity(LoginActivity.newAccountSwitchIntent(getActivity(), true));
        } else {
            mActivity.startActivity(LoginWithAccountActivity.newTaskIntent(getActivity()));
        }
        // RESULT_OK is set on the host before finish, so an activity that started it for a result
        // receives that code when it closes.
        mActivity.setResult(Activity.RESULT_OK);
        finish();
        //关闭连接
        ImSocketService.closeConnection();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Object> params = new ArrayList<>();
        params.add(parent);
        params.add(view);
        params.add(position);
        params.add(id);
        MobileDispatcher.monitorListener(params,"com/selnotro/atwork/modules/setting/fragment/SettingFragment", "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
        // Dispatch goes by the row's text, not its position, so the array order does not matter. A
        // row whose text matches none of the resource strings does nothing.
        String settingItem = (String) parent.getItemAtPosition(position);
        //消息推送设置
        if (getString(R.string.push_message_setting).equalsIgnoreCase(settingItem)) {
            startActivity(MessagePushSettingActivity.newIntent(mActivity));

        //修改密码
        } else if (getString(R.string.change_password).equalsIgnoreCase(settingItem)) {
            // When useWebChangePassword() is true, the password page opens in WebViewActivity at
            // AppConfig.changePasswordUrl with sharing turned off. Otherwise the native
            // ChangePasswordActivity opens.
            if (AppConfig.useWebChangePassword()) {
                WebViewControlAction action =
                        WebViewControlAction.newAction()
                                .setUrl(AppConfig.changePasswordUrl)
                                .setNeedShare(false);
                startActivity(WebViewActivity.createIntent(mActivity, action));

            } else {
                startActivity(ChangePasswordActivity.newIntent(mActivity));
            }

        //手势密码管理
        } else if (getString(R.string.gesture_password_manager).equalsIgnoreCase(settingItem)) {
            startActivity(GestureCodeManagerActivity.newIntent(mActivity));

        //语言设置
        } else if (getString(R.string.language_setting).equalsIgnoreCase(settingItem)) {
            startActivity(LanguageSettingActivity.newIntent(mActivity));

        } else if (getString(R.string.text_size).equalsIgnoreCase(settingItem)) {
            startActivity(TextSizeSettingActivity.newIntent(mActivity));
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back finishes this screen and always returns false.
        finish();
        return false;
    }

    /**
     * 离开VoIP频道
     */
    public void leaveVoipChannel() {
        // Acts only while VoipCallUtils reports a meeting being handled. It then leaves the
        // current meeting of the VoipCallHelper singleton as the logged-in user. Success writes
        // only a log line at error level, and failure is ignored.
        if (VoipCallUtils.isHandlingVoipMeeting()) {
            VoipCallHelper.leaveMeeting(getActivity(), null, null, VoipCallHelper.getInstance().getCurrentMeeting().getMeetingId(), AccountManager.getInstance().getLoginUserId(mActivity), new VoipCallHelper.OnLeaveListener() {
                @Override
                public void onSuccess() {
                    LogUtil.e("VOIP", "leave success");
                }
                @Override
                public void onFail(int code, String msg) {
                }
            });
        }
    }
}
