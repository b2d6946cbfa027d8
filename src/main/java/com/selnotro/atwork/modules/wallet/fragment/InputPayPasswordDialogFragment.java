/*
 * Collects a payment password through a PayPsdInputView and hands it to the PasswordDoneListener
 * the caller registered. Before showing the dialog, the caller sets a mode and amount with
 * setPayArguments and sets the listener with setOnPasswordInputDoneListener. The listener is
 * attached only in onCreateView, so setting it afterwards does not reach the current view.
 * onViewCreated reads the arguments, picks the tip text, focuses the input and schedules
 * ShowKeyboardRunnable. Root and back clicks both dismiss the dialog, and dismiss hides the
 * keyboard before closing.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.StatusBarDialogFragment;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

public class InputPayPasswordDialogFragment extends StatusBarDialogFragment {

    public static String ACTION_KEY = "DATA_ACTION";
    public static String MONEY_KEY = "DATA_MONEY";

    private FrameLayout rootLayout;
    private ImageView backButton;
    private PayPsdInputView passwordInput;

    private PayPsdInputView.PasswordDoneListener passwordDoneListener;
    /**
     * Holds a Mode value. It defaults to 0, which is MODE_CHANGING_MOBILE, when no arguments were
     * set or the action key is missing, because that is what Bundle.getInt returns.
     */
    private int mode;
    private String money;
    private TextView tipText;
    private LinearLayout moneyArea;
    private TextView giveMoneyText;

    /**
     * Values for the action passed to setPayArguments. A value of 1 shows the balance tip and the
     * amount; a value of 0 shows the mobile-change tip and hides the amount.
     */
    public static class Mode {
        public static int MODE_PAY_BALANCE = 1;
        public static int MODE_CHANGING_MOBILE = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_pay_password, null);
        bindViews(view);
        setClickListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        readArguments();
        updateTip();
        passwordInput.requestFocus();
        // The keyboard request runs 300 ms later on the input view's queue through
        // ShowKeyboardRunnable, after focus has already been requested.
        passwordInput.postDelayed(ShowKeyboardRunnable.create(this), 300);
    }

    void showKeyboard() {
        KeyboardUtil.showKeyboard(getActivity(), passwordInput);
    }

    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.fl_root);
        backButton = view.findViewById(R.id.iv_back);
        passwordInput = view.findViewById(R.id.v_input_pay);
        tipText = view.findViewById(R.id.tv_pay_tip);
        moneyArea = view.findViewById(R.id.ll_money_area);
        giveMoneyText = view.findViewById(R.id.tv_give_money);
    }

    private void setClickListeners() {
        rootLayout.setOnClickListener(InputPayPasswordRootClickListener.create(this));
        backButton.setOnClickListener(InputPayPasswordBackClickListener.create(this));
        // Passes whatever listener was set before onCreateView; if none was set, null is passed.
        passwordInput.setOnPasswordInputDoneListener(passwordDoneListener);
    }

    void onRootClicked(View view) {
        dismiss();
    }

    void onBackClicked(View view) {
        dismiss();
    }

    /**
     * Overwrites any earlier arguments. The action should be one of the Mode values, and money is
     * shown as given, with no formatting here.
     */
    public void setPayArguments(int action, String money) {
        Bundle bundle = new Bundle();
        bundle.putInt(ACTION_KEY, action);
        bundle.putString(MONEY_KEY, money);
        setArguments(bundle);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            mode = arguments.getInt(ACTION_KEY);
            money = arguments.getString(MONEY_KEY);
        }
    }

    private void updateTip() {
        // Any mode other than 1 or 0 leaves the tip and money area as they were inflated. For
        // example, setPayArguments(1, "12.00") shows the balance tip with the currency name and
        // 12.00 in the money area.
        if (Mode.MODE_PAY_BALANCE == mode) {
            tipText.setText(getString(R.string.pay_balance_by, RedEnvelopeHelper.getCurrencyNameOrDefault()));
            giveMoneyText.setText(money);
            moneyArea.setVisibility(View.VISIBLE);
        } else if (Mode.MODE_CHANGING_MOBILE == mode) {
            tipText.setText(getString(R.string.changing_mobile));
            moneyArea.setVisibility(View.GONE);
        }
    }

    public void setOnPasswordInputDoneListener(PayPsdInputView.PasswordDoneListener passwordDoneListener) {
        this.passwordDoneListener = passwordDoneListener;
    }

    @Override
    protected void applyStatusBar(View rootView) {
        StatusBarUtil.setStatusBarColor((ViewGroup) rootView, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.appContext, R.color.transparent_70));
    }

    @Override
    public void dismiss() {
        // Hiding the keyboard here, before super.dismiss, means every dismiss path, including root
        // and back clicks, removes the keyboard as well.
        KeyboardUtil.hideKeyboard(getActivity(), passwordInput);
        super.dismiss();
    }
}
