/*
 * Shows the user agreement in a WebView and lets the user accept it or log out. onViewCreated
 * binds the views, installs the web client and listeners, then loads the agreement behind a
 * loading dialog that onPageFinished dismisses. The checkbox state is copied into agreed, which
 * both colours the next button and gates submission. A successful submit sets OrgManager's
 * accepted flag and clears its showing flag, while back presses ask for confirmation before
 * logging out.
 */
package com.selnotro.atwork.modules.login.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.delegate.CWWebViewClient;
import com.ixnodor.agent.app.mobile.delegate.CWWebViewUtil;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.agreement.AgreementApi;
import com.selnotro.atwork.api.sdk.agreement.AgreementSubmitter;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;

public class SignAgreementFragment extends BaseFragment {

    private View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView nextButton;
    private CheckBox checkBox;
    private TextView agreementTitle;
    private WebView webView;
    private RelativeLayout signAgreementLayout;
    private TextView agreementTip;

    /**
     * Mirror of the checkbox state, written only by onAgreeChanged; it starts false, so the next
     * button is grey and does nothing until the box is checked.
     */
    private boolean agreed = false;

    /**
     * Created in loadAgreement, which runs in onViewCreated before any click or page callback can
     * use it, so the later show and dismiss calls find it set.
     */
    private LoadingController loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_sign_agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before initViews and bindListeners dereference them, and the web
        // client is installed before loadAgreement starts the page load.
        bindViews(view);
        initViews();
        bindListeners();

        // Marks the agreement as showing; logout and a successful submit are the shown paths that
        // set it back to false.
        OrgManager.getInstance().setAgreementShowing(getActivity(), true);
        LoginSignAgreementActivity.sendClearBroadcast();
        loadAgreement();
    }

    private void bindViews(View root) {
        titleBar = root.findViewById(R.id.layout_title_bar);
        backButton = (ImageView) root.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) root.findViewById(R.id.title_bar_common_title);
        nextButton = (TextView) root.findViewById(R.id.title_bar_common_right_text);
        agreementTitle = (TextView) root.findViewById(R.id.tv_agreement_title);
        webView = (WebView) root.findViewById(R.id.wv_agreement_content);
        CWWebViewUtil.addJavascriptInterface(webView, "com/selnotro/atwork/modules/login/fragment/LoginSignAgreementFragment");
        checkBox = (CheckBox) root.findViewById(R.id.cb_select);
        signAgreementLayout = (RelativeLayout) root.findViewById(R.id.rl_sign_agreement);
        agreementTip = (TextView) root.findViewById(R.id.tv_agreement_tip);
    }

    private void initViews() {
        titleText.setText(R.string.user_agreement);
        nextButton.setText(R.string.next_step);
        nextButton.setVisibility(View.VISIBLE);

        // 16 dp is converted to pixels for the screen density and used as the row's elevation.
        ViewUtils.setElevation(signAgreementLayout, DensityUtils.dip2px(getActivity(), 16.0F));
        updateNextButtonColor();

        setupWebView();
    }

    private void setupWebView() {
        webView.setWebViewClient(new CWWebViewClient() {

            // links inside the agreement page are not followed
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same as the String overload, for the WebResourceRequest form; both return true,
                // so the agreement page stays in place.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title bar switches from the fixed user-agreement text to the loaded page's
                // own title.
                titleText.setText(view.getTitle());
                webView.setVisibility(View.VISIBLE);
                signAgreementLayout.setVisibility(View.VISIBLE);
                // Pairs with the show call in loadAgreement, which creates loadingDialog before
                // calling loadUrl, so it is non-null here.
                loadingDialog.dismiss();
            }
        });
    }

    private void bindListeners() {
        // The checkbox, back, next and row listeners report the event and then forward to the
        // package-private methods below.
        checkBox.setOnCheckedChangeListener(AgreementCheckListener.create(this));
        backButton.setOnClickListener(AgreementBackListener.create(this));
        nextButton.setOnClickListener(AgreementNextListener.create(this));
        signAgreementLayout.setOnClickListener(AgreementCheckBoxListener.create(this));
        agreementTip.setOnClickListener(LoginSignAgreementClickListener.create(this));

    }

    /**
     * Sole writer of agreed; it runs on every checked-state change, including those made by
     * toggleCheckBox.
     */
    void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        agreed = isChecked;
        updateNextButtonColor();
    }

    /**
     * Goes through onBackPressed, so the back arrow also shows the logout confirmation.
     */
    void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Does nothing while agreed is false. Otherwise it shows the loading dialog and submits; on
     * error the handler reports it, the dialog closes and the user stays on the page to retry.
     */
    void onNextClick(View view) {
        if (agreed) {
            loadingDialog.show();
            AgreementSubmitter.submitAgreement(getActivity(), new RequestCallback() {

                @Override
                public void onSuccess() {
                    OrgManager.getInstance().setAgreementAccepted(AtworkApplication.appContext, true);
                    OrgManager.getInstance().setAgreementShowing(AtworkApplication.appContext, false);

                    loadingDialog.dismiss();

                    finish();
                }

                @Override
                public void onError(int reason, String message) {
                    ErrorHandler.handleError(reason, message);
                    loadingDialog.dismiss();
                }
            });
        }
    }

    void onCheckBoxLayoutClick(View v) {
        toggleCheckBox();
    }

    void onCheckBoxClick(View v) {
        toggleCheckBox();
    }

    /**
     * Always flips the state, so the checked-change listener fires and onAgreeChanged updates
     * agreed and the button colour.
     */
    private void toggleCheckBox() {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Black when agreed, grey otherwise; the colour is the only visual cue of whether next will
     * act.
     */
    private void updateNextButtonColor() {
        if(agreed) {
            nextButton.setTextColor(getResources().getColor(R.color.common_item_black));

        } else {
            nextButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        }
    }

    /**
     * Reuses the dialog if one already exists; the URL comes from AgreementApi for this activity.
     */
    private void loadAgreement() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingController(getActivity());
        }

        loadingDialog.show();
        webView.loadUrl(AgreementApi.getAgreementUrl(getActivity()));
    }

    @Override
    public boolean onBackPressed() {
        // Asks for confirmation instead of leaving; the positive listener is built from this
        // fragment.
        new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
            .setContentRes(R.string.ask_sure_to_log_out)
            .setPositiveListener(AgreementLogoutListener.create(this))
            .show();
        // Returns false whatever the user later picks in the dialog.
        return false;
    }

    void onPositiveAction(DialogCallbacks callbacks) {
        logout();
    }

    /**
     * Clears the showing flag first, then app data, then starts the account login screen as a new
     * task and finishes the current activity.
     */
    private void logout() {
        OrgManager.getInstance().setAgreementShowing(getActivity(), false);

        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.newTaskIntent(mActivity));
        mActivity.finish();
    }
}
