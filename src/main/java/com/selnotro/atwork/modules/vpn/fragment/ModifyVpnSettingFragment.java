/*
 * Lets the user view one VPN setting and enter the username and password used for it. initData
 * reads the VpnSettings passed in the arguments, fills the read-only fields, and, only when the
 * current organization auto-joins, prefills stored credentials and opens the keyboard after a
 * short delay. Text watchers on the two credential fields show their clear buttons and enable or
 * disable save; the save path stores the credential under the current organization code and the
 * setting's id, asks VpnManager to query status, and closes the screen. The order in onCreateView
 * matters because initData's setText calls fire those watchers.
 */
package com.selnotro.atwork.modules.vpn.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.orgsettings.CredentialStore;
import com.selnotro.atwork.infrastructure.orgsettings.CredentialStore.VpnCredential;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ModifyVpnSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ModifyVpnSettingFragment.class.getSimpleName();

    /**
     * The argument key under which the setting arrives; ModifyVpnSettingActivity.createIntent uses
     * the same key for its extra.
     */
    public static final String DATA_VPN_SETTING = "DATA_VPN_SETTING";

    private TextView typeLabel;
    private TextView routeNameLabel;
    private TextView addressLabel;
    private TextView portLabel;
    private TextView accountLabel;
    private TextView passwordLabel;

    /**
     * Shows the VPN type as a display label rather than the raw type string.
     */
    private EditText typeEdit;

    private EditText routeNameEdit;
    private EditText hostEdit;
    private EditText portEdit;
    private EditText usernameEdit;
    private EditText passwordEdit;

    private ImageView usernameClearButton;
    private ImageView passwordClearButton;

    private TextView saveButton;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Set by initData from the arguments; its id keys both credential lookup and credential save.
     */
    private VpnSettings settings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modify_vpn_setting, container, false);
        // Views are bound and listeners attached before initData, so the setText calls in initData
        // trigger the watchers and set the clear buttons and save state from the prefilled text.
        bindViews(rootView);
        setListeners();

        initData();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void bindViews(View rootView) {
        typeLabel = (TextView) rootView.findViewById(R.id.tv_vpn_type);
        routeNameLabel = (TextView) rootView.findViewById(R.id.tv_vpn_route_name);
        addressLabel = (TextView) rootView.findViewById(R.id.tv_vpn_addr);
        portLabel = (TextView) rootView.findViewById(R.id.tv_vpn_port);
        accountLabel = (TextView) rootView.findViewById(R.id.tv_vpn_account);
        passwordLabel = (TextView) rootView.findViewById(R.id.tv_vpn_password);

        typeEdit = (EditText) rootView.findViewById(R.id.et_vpn_route_type);

        routeNameEdit = (EditText) rootView.findViewById(R.id.et_vpn_route_name);
        hostEdit = (EditText) rootView.findViewById(R.id.modify_vpn_host_edit);
        portEdit = (EditText) rootView.findViewById(R.id.modify_vpn_port_edit);
        usernameEdit = (EditText) rootView.findViewById(R.id.modify_vpn_username_edit);
        passwordEdit = (EditText) rootView.findViewById(R.id.modify_vpn_password_edit);

        usernameClearButton = (ImageView) rootView.findViewById(R.id.modify_vpn_username_cancelBtn);
        passwordClearButton = (ImageView) rootView.findViewById(R.id.modify_vpn_password_cancelBtn);

        saveButton = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) rootView.findViewById(R.id.title_bar_common_title);
    }

    private void setListeners() {
        passwordClearButton.setOnClickListener(this);
        usernameClearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Only the username and password fields are watched; editing other fields never changes
        // the save button.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearState(s, usernameClearButton);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearState(s, passwordClearButton);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Empty text hides that field's clear button and greys out and disables save; any text shows
     * it and enables save. The save state follows whichever of the two fields changed last, so
     * with the password set after the username in initData, the password's emptiness decides the
     * initial state.
     */
    private void updateClearState(CharSequence s, ImageView clearBtn) {
        if (TextUtils.isEmpty(s)) {
            saveButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            clearBtn.setVisibility(View.GONE);
            saveButton.setEnabled(false);

        } else {
            saveButton.setTextColor(getResources().getColor(R.color.common_item_black));
            clearBtn.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
        }
    }

    private void initData() {
        // Without arguments or a setting there is nothing to show, so the screen closes
        // immediately and nothing else is filled in.
        if (getArguments() == null) {
            finish();
            return;
        }

        settings = getArguments().getParcelable(DATA_VPN_SETTING);
        if (settings == null) {
            finish();
            return;
        }

        // Done before the fields are filled so all six labels share one width and the inputs start
        // in the same column.
        alignLabelWidths();

        routeNameEdit.setText(settings.mName);

        // Types are matched ignoring case; for any type other than OpenVPN or Sangfor the type
        // field is left unset.
        if (settings.mType.equalsIgnoreCase(VpnType.OPENVPN.toString())) {
            typeEdit.setText(R.string.vpn_openvpn_type_label);
        } else if (settings.mType.equalsIgnoreCase(VpnType.SANGFOR.toString())) {
            typeEdit.setText(R.string.vpn_sxfvpn_type_label);
        }

        hostEdit.setText(settings.mHost);
        // Concatenating with an empty string turns the port into its text form.
        portEdit.setText(settings.mPort + "");

        titleView.setText(getString(R.string.vpn_route_setting));
        saveButton.setText(getString(R.string.save));
        saveButton.setVisibility(View.VISIBLE);

        // When the current organization does not auto-join, the method stops here: no stored
        // credential is loaded and the keyboard is not opened.
        if (!OrganizationSettingsCache.getInstance().isAutoJoin(OrgManager.getInstance().getCurrentOrgCode(AtworkApplication.appContext))) {
            return;
        }

        String username = "";
        String password  = "";

        // Credentials are keyed by organization code and setting id, the same pair the save path
        // writes under.
        String currentOrgCode = OrgManager.getInstance().getCurrentOrgCode(getActivity());
        CredentialStore.VpnCredential credential = CredentialStore.getInstance().getVpnCredential(getActivity(), currentOrgCode, settings.mId);
        // A missing credential leaves both fields as empty strings, which also hides both clear
        // buttons through the watchers.
        if (null != credential) {
            username = credential.mUsername;
            password = credential.mPassword;
        }
        usernameEdit.setText(username);

        if (!StringUtils.isEmpty(username)) {
            // Places the cursor after the prefilled username so typing continues at its end.
            usernameEdit.setSelection(username.length());
        }

        passwordEdit.setText(password);

        // Posts to the handler on the calling thread, so showKeyboard runs 200 ms later, after the
        // view has been attached.
        Handler handler = new Handler();
        handler.postDelayed(ShowKeyboardTask.create(this), 200);
    }

    /**
     * Called by ShowKeyboardTask and puts input focus on the username field.
     */
    void showKeyboard() {
        KeyboardUtil.showKeyboard(mActivity, usernameEdit);
    }

    /**
     * Uses the largest of 90 dp and each label's text width plus 10 dp for all six labels. For
     * example, if 90 dp comes to 270 px and the widest label text is 300 px with 10 dp at 30 px,
     * every label is set to 330 px.
     */
    private void alignLabelWidths() {
        int minWidth = DensityUtils.dip2px(AtworkApplication.appContext, 90f);
        if (minWidth < measureLabelWidth(typeLabel)) {
            minWidth = measureLabelWidth(typeLabel);
        }

        if (minWidth < measureLabelWidth(routeNameLabel)) {
            minWidth = measureLabelWidth(routeNameLabel);
        }

        if (minWidth < measureLabelWidth(addressLabel)) {
            minWidth = measureLabelWidth(addressLabel);
        }

        if (minWidth < measureLabelWidth(portLabel)) {
            minWidth = measureLabelWidth(portLabel);
        }

        if (minWidth < measureLabelWidth(accountLabel)) {
            minWidth = measureLabelWidth(accountLabel);
        }

        if (minWidth < measureLabelWidth(passwordLabel)) {
            minWidth = measureLabelWidth(passwordLabel);
        }

        ViewVisibilityUtils.setWidth(typeLabel, minWidth);
        ViewVisibilityUtils.setWidth(routeNameLabel, minWidth);
        ViewVisibilityUtils.setWidth(addressLabel, minWidth);
        ViewVisibilityUtils.setWidth(portLabel, minWidth);
        ViewVisibilityUtils.setWidth(accountLabel, minWidth);
        ViewVisibilityUtils.setWidth(passwordLabel, minWidth);
    }

    private int measureLabelWidth(TextView label) {
        // Adds a 10 dp margin to the rendered text width so a label never sits flush against its
        // input.
        return ViewVisibilityUtils.getTextWidth(label) + DensityUtils.dip2px(AtworkApplication.appContext, 10f);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args, "com/selnotro/atwork/modules/vpn/fragment/ModifyVpnSettingFragment",
                "onClick", "onClick(Landroid/view/View;)V");
        // One handler serves the back button, both clear buttons and the save text in the title
        // bar, told apart by view id.
        switch (v.getId()) {
            case R.id.title_bar_common_back:
                KeyboardUtil.hideKeyboard(mActivity);
                finish();
                break;
            case R.id.modify_vpn_username_cancelBtn: {
                // Focus is moved first so the cleared field is the one being edited; clearing
                // fires the watcher, which hides the button and disables save.
                usernameEdit.requestFocus();
                usernameEdit.setText("");
                break;
            }
            case R.id.modify_vpn_password_cancelBtn: {
                passwordEdit.requestFocus();
                passwordEdit.setText("");
                break;
            }
            case R.id.title_bar_common_right_text:
                // The check stops a tap on a disabled save button from storing a credential.
                if (saveButton.isEnabled()) {
                    KeyboardUtil.hideKeyboard(mActivity);

                    // Stores the two fields as typed, including empty text, since only the last
                    // edited field decides whether save is enabled.
                    VpnCredential credential = VpnCredential.newInstance()
                            .setUsername(usernameEdit.getText().toString())
                            .setPassword(passwordEdit.getText().toString());

                    String currentOrgId = OrgManager.getInstance().getCurrentOrgCode(getActivity());
                    CredentialStore.getInstance().saveVpnCredential(getActivity(), currentOrgId, settings.mId, credential);
                    // Status is queried only after the credential is saved, so the query can use
                    // the new values.
                    VpnManager.queryVpnStatus(mActivity);
                    finish();
                    ToastUtils.showToast(R.string.vpn_save_success);
                }

                break;
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Hides the keyboard before closing so it does not stay open over the previous screen.
        KeyboardUtil.hideKeyboard(mActivity);
        finish();
        return false;
    }
}
