/*
 * Builds and sends a red envelope paid from the wallet balance, to either one user or a
 * discussion. The arguments set the target type, which picks the default split rule and which
 * input rows are shown. The money watcher trims input to two decimals, updates the shown total,
 * warns when the balance is low and enables the give button. Give checks that each share is at
 * least one cent, then opens a pay-password dialog whose result calls giveRedEnvelope; a
 * wrong-password error reopens that dialog or leads to password recovery. The total comes from
 * formatMoney, which multiplies by the count for equal envelopes in a discussion.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.RequestCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.wallet.request.SendRedEnvelopeRequest;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.ChatTargetType;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.selnotro.atwork.infrastructure.model.reward.RewardMode;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewVisibilityUtils;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.EditTextFilters;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class GiveRedEnvelopeFragment extends BaseFragment {
    /**
     * Stays USER when there are no arguments; it decides visibility, the default rule and whether
     * the count input is read.
     */
    private ChatTargetType sourceType = ChatTargetType.USER;
    private ScrollView contentScroll;
    private LinearLayout mainContent;
    private RelativeLayout titleBar;
    private ImageView titleBarBack;
    private TextView titleText;

    private LinearLayout typeSelector;
    private TextView ruleTip;

    private RelativeLayout countInputRow;
    private TextView memberCountView;
    private TextView amountLabel;
    private TextView normalTypeButton;
    private TextView luckyTypeButton;
    private EditText moneyInput;
    private EditText countInput;
    private EditText wishInput;
    private TextView moneyUnitView;
    private TextView moneyView;
    private TextView giveButton;
    private TextView balanceArea;

    private LoadingController loadingDialog;

    /**
     * Filled on first use by getBalanceInfo and then reused; nothing in this class refreshes it.
     */
    private PointsAccount balanceInfo;
    /**
     * Amount from the previous checkBalanceEnough call, so the low-balance toast fires only when
     * the amount grows.
     */
    private double lastMoney;
    private TextView unitLabel;
    private TextView rollbackTip;
    /**
     * Set only from the arguments; its id and domain address both the discussion fetch and the
     * send request.
     */
    private SourceInfo sourceInfo;
    /**
     * Current split rule: readArguments picks the default and the two type buttons change it.
     */
    private RewardMode mRedEnvelopeRule;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_give_red_envelope, container, false);
        // Views must be bound first, because bindListeners attaches to these fields.
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initTitle, which depends on sourceType, sourceInfo and the
        // rule.
        readArguments();
        initTitle();
        showBalanceHint();
    }

    /**
     * Colors only the balance body inside prefix + body + suffix. For example, with a 4-character
     * prefix and a 10-character body, indexOf gives 0, so the span covers 4 to 14.
     */
    private void showBalanceHint() {
        String currency = RedEnvelopeHelper.getCurrencyNameOrDefault();
        // The body is filled with the currency name twice and the balance formatted by
        // RedEnvelopeHelper.
        String balance = getStrings(R.string.use_balance_give_body, currency, RedEnvelopeHelper.formatMoney(getBalanceInfo().fortunes), currency);
        String prefix = getStrings(R.string.use_balance_give_start);
        String suffix = getStrings(R.string.use_balance_give_end);

        String text = prefix + balance + suffix;
        int index = text.indexOf(prefix);
        int start = index + prefix.length();
        int end = start + balance.length();

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        balanceArea.setText(spannableString);
    }

    private void bindViews(View view) {
        contentScroll = (ScrollView) view.findViewById(R.id.sv_content);
        mainContent = (LinearLayout) view.findViewById(R.id.ll_main_content);
        titleBar = (RelativeLayout) view.findViewById(R.id.v_title_bar_common);
        titleBarBack = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleText = (TextView) view.findViewById(R.id.title_bar_common_title);
        typeSelector = (LinearLayout) view.findViewById(R.id.ll_select_red_envelope_type);
        ruleTip = (TextView) view.findViewById(R.id.tv_red_envelope_rule_tip);
        countInputRow = (RelativeLayout) view.findViewById(R.id.rl_input_give_count);
        memberCountView = (TextView) view.findViewById(R.id.tv_discussion_member_count);
        amountLabel = (TextView) view.findViewById(R.id.tv_label_give_red_envelope_money);
        normalTypeButton = (TextView) view.findViewById(R.id.tv_normal_red_envelope_type);
        luckyTypeButton = (TextView) view.findViewById(R.id.tv_lucky_red_envelope_type);
        moneyInput = (EditText) view.findViewById(R.id.et_input_envelope_money);
        countInput = (EditText) view.findViewById(R.id.et_input_envelope_count);
        wishInput = (EditText) view.findViewById(R.id.et_input_congratulations);
        moneyUnitView = (TextView) view.findViewById(R.id.tv_give_money_unit);
        moneyView = (TextView) view.findViewById(R.id.tv_give_money);
        giveButton = (TextView) view.findViewById(R.id.tv_give);
        balanceArea = (TextView) view.findViewById(R.id.tv_balance_area);
        unitLabel = (TextView) view.findViewById(R.id.tv_label_give_unit_money);
        rollbackTip = (TextView) view.findViewById(R.id.tv_rollback_tip);

        // Created once with the host activity and shown while the send request runs.
        loadingDialog = new LoadingController(getActivity());
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // When a bundle is present it must hold sourceInfo, because mType is read from it
        // directly.
        if (null != bundle) {
            sourceInfo = bundle.getParcelable(GiveRedEnvelopeActivity.EXTRA_DATA_SOURCE_INFO);
            sourceType = sourceInfo.mType;
        }

        // A discussion starts in random mode; a user, or any other type, starts with equal
        // amounts.
        if (ChatTargetType.DISCUSSION == sourceType) {
            mRedEnvelopeRule = RewardMode.RANDOM;
        } else {
            mRedEnvelopeRule = RewardMode.EQUIVALENT;
        }
    }

    private void initTitle() {
        titleBarBack.setImageResource(R.mipmap.icon_back_white);
        titleBar.setBackgroundColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.wallet_light_red));
        titleText.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));

        titleText.setText(R.string.give_red_envelope);

        unitLabel.setText(RedEnvelopeHelper.getCurrencyNameOrDefault());
        updateDiscussionViews();
        updateRedEnvelopeTypeUi();

        adjustRollbackTip();
    }

    /**
     * Waits for the first pre-draw pass, when heights are measured, before placing the rollback
     * tip.
     */
    private void adjustRollbackTip() {
        final ViewTreeObserver observer = contentScroll.getViewTreeObserver();

        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!canScroll()) {
                    // push the tip down to the bottom of the screen when the content is short
                    int offset = com.melletix.k9.activity.setup.DisplayUtils.getScreenHeight(AtworkApplication.appContext)
                            - mainContent.getHeight()
                            - titleBar.getHeight()
                            - ViewVisibilityUtils.getViewHeight(rollbackTip)
                            - DensityUtils.dip2px(AtworkApplication.appContext, 50);

                    // For example, a 1920 screen, 1200 content, 150 title, 60 tip and 50dp as
                    // 150px give an offset of 360, used as the top margin; a zero or negative
                    // offset leaves the margin as it was.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rollbackTip.getLayoutParams();
                    if (0 < offset) {
                        params.setMargins(0, offset, 0, 0);
                        rollbackTip.setLayoutParams(params);
                    }

                }

                // The tip is shown whether or not it was moved.
                rollbackTip.setVisibility(View.VISIBLE);


                // The listener removes itself so it runs once, and returning false cancels this
                // frame so the next draw uses the new margin.
                contentScroll.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * True only when the first child is taller than the scroll view; false when there is no child
     * or neither has been measured yet.
     */
    public boolean canScroll() {
        boolean canScroll = false;
        View child = contentScroll.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            if (contentScroll.getHeight() < childHeight) {
                canScroll = true;
            }
        }

        return canScroll;
    }

    /**
     * A discussion shows the type selector, tip, count row and member count, and fetches the
     * discussion to fill in the member count later; every other type hides all four.
     */
    private void updateDiscussionViews() {
        switch (sourceType) {
            case DISCUSSION:
                typeSelector.setVisibility(View.VISIBLE);
                ruleTip.setVisibility(View.VISIBLE);
                countInputRow.setVisibility(View.VISIBLE);
                memberCountView.setVisibility(View.VISIBLE);

                // The member count is set only when the fetch succeeds; on error ErrorHandler
                // reports it and the view keeps its layout text.
                DiscussionManager.getInstance().fetchDiscussion(AtworkApplication.appContext, sourceInfo.mSourceId, new DiscussionApi.DiscussionGetCallback() {
                    @Override
                    public void onSuccess(@NonNull Discussion discussion) {
                        memberCountView.setText(getStrings(R.string.discussion_member_count_tip,
                                discussion.members.size()));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
                break;
            case USER:
            default:
                typeSelector.setVisibility(View.GONE);
                ruleTip.setVisibility(View.GONE);
                countInputRow.setVisibility(View.GONE);
                memberCountView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Gives the active rule's button a red background with white text, and switches the tip and
     * the amount label between per-envelope and total wording.
     */
    private void updateRedEnvelopeTypeUi() {
        switch (mRedEnvelopeRule) {
            case EQUIVALENT:
                ruleTip.setText(R.string.give_normal_red_envelope_tip);
                amountLabel.setText(R.string.give_red_envelope_money_per);

                normalTypeButton.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_red);
                normalTypeButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));

                luckyTypeButton.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_white);
                luckyTypeButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.wallet_light_red));
                break;
            case RANDOM:
                ruleTip.setText(R.string.give_lucky_red_envelope_tip);
                amountLabel.setText(R.string.give_red_envelope_money_sum);

                normalTypeButton.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_white);
                normalTypeButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.wallet_light_red));

                luckyTypeButton.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_red);
                luckyTypeButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.white));
                break;
            default:
                break;
        }
    }

    private void updateMoneyTextColor() {
        // Empty input, or input that parses to zero such as "0.", shows the total in gray.
        if (StringUtils.isEmpty(moneyInput.getText().toString())) {
            setMoneyTextGray();
            return;
        }

        double money = Double.valueOf(moneyInput.getText().toString());
        if (0 == money) {
            setMoneyTextGray();
        } else {
            setMoneyTextNormal();
        }
    }

    /**
     * Enables giving only when, for a discussion, the count is between 1 and Integer.MAX_VALUE,
     * and the formatted total is above 0.00. A parse failure disables the button instead of
     * throwing.
     */
    private void updateGiveButtonState() {
        try {
            if (ChatTargetType.DISCUSSION == sourceType) {
                //讨论组
                String count = countInput.getText().toString();
                if (StringUtils.isEmpty(count)) {
                    disableGiveButton();
                    return;
                }

                // Parsing as long lets counts above the int range be rejected here instead of
                // failing later in Integer.valueOf.
                if (0 >= Long.valueOf(count) || Integer.MAX_VALUE < Long.valueOf(count)) {
                    disableGiveButton();
                    return;
                }

            }

            String money = getFormattedMoney();
            // Empty input formats to "0.00" too, so this single check covers both cases.
            if (StringUtils.isEmpty(money) || "0.00".equals(money)) {
                disableGiveButton();
            } else {
                enableGiveButton();
            }
        } catch (NumberFormatException e) {
            disableGiveButton();
            e.printStackTrace();
        }
    }

    private void enableGiveButton() {
        giveButton.setAlpha(1);
        giveButton.setEnabled(true);
    }

    private void disableGiveButton() {
        // Half alpha marks the button as disabled.
        giveButton.setAlpha(0.5f);
        giveButton.setEnabled(false);
    }

    private void setMoneyTextNormal() {
        moneyUnitView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_text_color));
        moneyView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_text_color));
    }

    private void setMoneyTextGray() {
        moneyUnitView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_gray_bg));
        moneyView.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_gray_bg));
    }

    private void bindListeners() {
        // Limits the wish text to 20 characters.
        EditTextFilters.setLengthFilter(wishInput, 20, true);

        // Each handler is a small listener class that calls back into the package-private
        // on...Clicked methods below.
        titleBarBack.setOnClickListener(GiveRedEnvelopeBackClickListener.create(this));
        normalTypeButton.setOnClickListener(GiveRedEnvelopeEquivalentClickListener.create(this));
        luckyTypeButton.setOnClickListener(GiveRedEnvelopeRandomClickListener.create(this));

        moneyInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                LogUtil.e("afterTextChanged -> " + str);
                // prefix a leading "." with "0" and keep at most two decimal places
                int index = str.indexOf(".");
                // ".5" becomes "0.5".
                if (0 == index) {
                    str = "0" + str;
                } else if (0 < index && 2 < str.length() - index - 1) {
                    index = index + 2;
                    str = str.substring(0, index + 1);
                }

                // Text is rewritten only when it changed. The watcher is removed around setText so
                // it does not fire on its own edit, and the cursor moves to the end.
                if (!moneyInput.getText().toString().equals(str)) {
                    moneyInput.removeTextChangedListener(this);
                    moneyInput.setText(str);
                    moneyInput.setSelection(str.length());
                    moneyInput.addTextChangedListener(this);
                }

                // From here str is the shown total, so checkBalanceEnough sees the multiplied
                // amount for equal envelopes in a discussion.
                str = formatMoney(str);
                checkBalanceEnough(str);
                moneyView.setText(str);
                updateMoneyTextColor();
                updateGiveButtonState();
            }
        });

        // Count changes only refresh the button; moneyView is updated by the money watcher and the
        // type buttons.
        countInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateGiveButtonState();
            }
        });

        giveButton.setOnClickListener(GiveRedEnvelopeGiveClickListener.create(this));
    }

    void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * The shown total is recomputed because formatMoney depends on the rule.
     */
    void onEquivalentClicked(View v) {
        mRedEnvelopeRule = RewardMode.EQUIVALENT;
        updateRedEnvelopeTypeUi();
        moneyView.setText(getFormattedMoney());
    }

    void onRandomClicked(View v) {
        mRedEnvelopeRule = RewardMode.RANDOM;
        updateRedEnvelopeTypeUi();
        moneyView.setText(getFormattedMoney());
    }

    /**
     * The amount per envelope is checked before the password is asked for.
     */
    void onGiveClicked(View v) {
        if (checkPerMoneyInvalid()) {
            return;
        }

        showPayPasswordDialog();
    }

    /**
     * Shows an alert and returns true when total cents divided by the count, in integer division,
     * is below 1. For example, 5 cents over 6 envelopes gives 0 and blocks the send; 6 over 6
     * gives 1 and passes.
     */
    private boolean checkPerMoneyInvalid() {
        long money = getMoneyInCents();
        int count;
        if (ChatTargetType.DISCUSSION == sourceType) {
            count = Integer.valueOf(countInput.getText().toString());
        } else if (ChatTargetType.USER == sourceType) {
            count = 1;
        } else {
            count = 0;
        }

        if (money / count < 1) {
            new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                    .setContentText(getStrings(R.string.input_give_red_envelope_per_money_warn,
                            RedEnvelopeHelper.getCurrencyNameOrDefault()))
                    .hideLeftButton()
                    .show();

            return true;
        }


        return false;
    }

    /**
     * Toasts only when the amount is above the balance and larger than the previous amount, so
     * deleting digits never toasts. The amount is multiplied by 100 to compare with fortunes; for
     * example, 12.50 against 1200 toasts.
     */
    private void checkBalanceEnough(String money) {
        double now = Double.valueOf(money);
        double balance = getBalanceInfo().fortunes;

        if ((now * 100 <= balance) || now <= lastMoney) {
            lastMoney = now;
            return;
        }

        toast(getStrings(R.string.wallet_balance_not_enough, RedEnvelopeHelper.getCurrencyNameOrDefault()));

        // The previous amount is updated on both paths.
        lastMoney = now;
    }


    /**
     * A new dialog is made each time, in balance-pay mode with the formatted total; its done
     * listener calls onPasswordInputDone.
     */
    private void showPayPasswordDialog() {
        InputPayPasswordDialogFragment inputPayPasswordDialogFragment = new InputPayPasswordDialogFragment();
        inputPayPasswordDialogFragment.setPayArguments(InputPayPasswordDialogFragment.Mode.MODE_PAY_BALANCE, getFormattedMoney());
        inputPayPasswordDialogFragment.setOnPasswordInputDoneListener(GiveRedEnvelopePasswordDoneListener.create(this, inputPayPasswordDialogFragment));
        inputPayPasswordDialogFragment.show(getChildFragmentManager(), "inputPayPassword");
    }

    void onPasswordInputDone(InputPayPasswordDialogFragment inputPayPasswordDialogFragment, String payPassword) {
        // The dialog is closed before the loading indicator appears.
        inputPayPasswordDialogFragment.dismiss();

        giveRedEnvelope(payPassword);
    }

    /**
     * Sends the total in cents together with the rule, count, target type, id, domain and wish
     * text.
     */
    private void giveRedEnvelope(String payPassword) {
        loadingDialog.show(false);
        long money = getMoneyInCents();

        SendRedEnvelopeRequest request = SendRedEnvelopeRequest.create()
                .setRedEnvelopeRule(mRedEnvelopeRule)
                .setTotalMoney(money)
                .setPassword(payPassword);

        // For types other than discussion or user, no count or target type is set.
        if (ChatTargetType.DISCUSSION == sourceType) {
            int num = Integer.valueOf(countInput.getText().toString());

            request.setTotalNum(num);
            request.setToType(ChatType.Discussion);
        } else if (ChatTargetType.USER == sourceType) {
            request.setTotalNum(1);
            request.setToType(ChatType.User);
        }

        request.setTo(sourceInfo.mSourceId)
                .setToDomain(sourceInfo.mDomainId)
                .setRemark(getWishText());

        // On success the keyboard is hidden, a toast is shown and the screen finishes.
        WalletTasks.requestWalletBinding(request, new RequestCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();

                KeyboardUtil.hideKeyboard(getActivity());
                toast(R.string.send_success);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Loading is dismissed on both paths before any dialog opens.
                loadingDialog.dismiss();
                // wrong pay password
                if (207006 == errorCode) {
                    showPasswordWrongDialog();
                } else {
                    ErrorHandler.handleError(ErrorHandler.ErrorType.WalletPay, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The right button reopens the password dialog; the left one starts password recovery.
     */
    private void showPasswordWrongDialog() {
        new CommonAlertDialog(getActivity(), CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.input_password_wrong)
                .setRightButtonTextRes(R.string.input_again)
                .setLeftButtonTextRes(R.string.find_back_password)
                .setPositiveListener(PasswordWrongRetryListener.create(this))
                .setNegativeListener(PasswordWrongForgotListener.create(this))
                .show();
    }

    void onPasswordWrongRetry(DialogCallbacks dialogCallbacks) {
        showPayPasswordDialog();
    }

    void onForgotPasswordClick(DialogCallbacks dialogCallbacks) {
        // Opens the pay-password activity in VERIFY mode with a null extra.
        startActivity(WalletForcedSetPayPasswordActivity.newIntent(getActivity(), WalletForcedSetPayPasswordActivity.ActionType.VERIFY, null));
    }


    /**
     * The product is rounded to the nearest cent. For example, "12.30" gives 1230.
     */
    private long getMoneyInCents() {
        String money = getFormattedMoney();

        // Rounding instead of truncating absorbs double error: 0.29 * 100 is 28.999..., which
        // rounds to 29.
        return Math.round(Double.valueOf(money) * 100);
    }

    private String getFormattedMoney() {
        return formatMoney(moneyInput.getText().toString());
    }

    /**
     * Returns the total with two decimals. For example, "12.5" with the equal rule and count 3 in
     * a discussion gives "37.50"; in random mode it stays "12.50". "0." and "0.0" map directly to
     * "0.00".
     */
    private String formatMoney(String text) {

        if (StringUtils.isEmpty(text)
                || "0.".equals(text)
                || "0.0".equals(text)) {
            return "0.00";
        } else {
            Double totalMoney = Double.valueOf(text);
            Double money = totalMoney;

            // for a normal envelope in a discussion the input is the amount per envelope
            if (ChatTargetType.DISCUSSION == sourceType
                    && RewardMode.EQUIVALENT == mRedEnvelopeRule
                    && !StringUtils.isEmpty(countInput.getText().toString())) {
                money = Integer.valueOf(countInput.getText().toString()) * totalMoney;
            }

            DecimalFormat df1 = new DecimalFormat("0.00");
            // FLOOR truncates extra decimals, so 37.499 becomes "37.49" and never rounds up.
            df1.setRoundingMode(RoundingMode.FLOOR);

            return df1.format(money);
        }
    }


    private String getWishText() {
        // An empty wish is replaced by the helper's hint text.
        return StringUtils.isEmpty(wishInput.getText().toString()) ?
                RedEnvelopeHelper.getCongratulationsHint() : wishInput.getText().toString();
    }

    private PointsAccount getBalanceInfo() {
        // Fetched from OrgManager only while the cache is null.
        if (null == balanceInfo) {
            balanceInfo = OrgManager.getInstance().getPointsAccount(AtworkApplication.appContext);
        }

        return balanceInfo;
    }

    @Override
    protected boolean onBackPressed() {
        // Finishes the screen and returns false.
        finish();
        return false;
    }
}
