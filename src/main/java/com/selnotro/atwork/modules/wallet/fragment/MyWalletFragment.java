/*
 * Shows the wallet screen: a header with coin and bonus-point balances above a vertical list of
 * wallet functions. onCreateView inflates the views, builds the adapter with that header attached,
 * then binds listeners. onViewCreated shows the points account cached by OrgManager at once, and
 * onStart fetches a fresh one through WalletTasks.queryWalletAccount each time the fragment
 * starts. Of the listed functions, only the pay-password item reacts to a tap: it asks whether a
 * pay password is set, then opens either the manager screen or mobile binding.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletPayManagerActivity;
import com.selnotro.atwork.modules.wallet.adapter.MyWalletFunctionAdapter;
import com.selnotro.atwork.modules.wallet.model.WalletFunction;
import com.selnotro.atwork.modules.wallet.model.WalletFunctionType;
import com.selnotro.atwork.modules.wallet.manager.WalletTasks;
import com.selnotro.atwork.modules.wallet.envelope.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MyWalletFragment extends BaseFragment {

    private ImageView backButton;
    private RecyclerView functionRecycler;
    private MyWalletFunctionAdapter functionAdapter;

    private View headerView;
    private TextView coinBalanceText;
    private TextView bonusPointBalanceText;
    private TextView exchangeCoinText;
    private TextView exchangeBonusPointText;
    private TextView coinBalanceLabel;

    /**
     * The list handed to the adapter; onFunctionItemClick indexes it by click position, so its
     * order must match what the adapter shows.
     */
    private List<WalletFunction> walletFunctions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_wallet, container, false);
        // The order matters: initViews creates headerView before initFunctionList attaches it, and
        // bindListeners needs both the header texts and functionAdapter to exist already.
        initViews(v);
        initFunctionList();
        bindListeners();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtil.setTranslucentView(getActivity(), null);
        // Shows the cached account right away so the header is filled before the network call in
        // onStart returns; showBalance does nothing when the cache holds null.
        showBalance(OrgManager.getInstance().getPointsAccount(AtworkApplication.appContext));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from a pushed wallet screen fetches the balance again.
        loadBalance();
    }

    private void initViews(View v) {
        backButton = (ImageView) v.findViewById(R.id.title_bar_common_back);
        functionRecycler = (RecyclerView) v.findViewById(R.id.rv_wallet_functions);
        initHeaderView();
    }

    private void initHeaderView() {
        // Inflated with a null parent because the adapter adds it as a header; as a result, the
        // layout_ attributes on its root are not applied.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_my_wallet, null);
        coinBalanceText = (TextView) headerView.findViewById(R.id.tv_coin_balance);
        bonusPointBalanceText = (TextView) headerView.findViewById(R.id.tv_bonus_point_balance);
        exchangeCoinText = (TextView) headerView.findViewById(R.id.tv_exchange_coin);
        exchangeBonusPointText = (TextView) headerView.findViewById(R.id.tv_exchange_bonus_point);
        coinBalanceLabel = (TextView) headerView.findViewById(R.id.tv_coin_balance_label);
    }

    private void bindListeners() {
        backButton.setOnClickListener(MyWalletBackClickListener.create(this));
        // the exchange entries have no action
        exchangeCoinText.setOnClickListener(MyWalletExchangeCoinClickListener.getInstance());
        exchangeBonusPointText.setOnClickListener(MyWalletExchangeBonusPointClickListener.getInstance());
        functionAdapter.setOnItemClickListener(MyWalletGridItemClickListener.create(this));
    }

    static void handleExchangeCoinClick(View v) {
        // the coin exchange entry has no action
    }

    static void handleExchangeBonusPointClick(View v) {
        // the bonus point exchange entry has no action
    }

    /**
     * Goes through onBackPressed, which finishes the host activity.
     */
    void onBackClick(View v) {
        onBackPressed();
    }

    void onFunctionItemClick(BaseQuickAdapter adapter, View view, int position) {
        // ArrayList.get throws if position falls outside walletFunctions.
        WalletFunction function = walletFunctions.get(position);
        // Only PAY_PASSWORD_MANAGER has a case; a tap on any other function type leaves the switch
        // with no action.
        switch (function.type) {
            case PAY_PASSWORD_MANAGER:
                // The callback may call onLoading before giving a result; the controller it
                // creates is kept in the anonymous class and dismissed when the result arrives. If
                // onLoading never runs, the controller stays null and there is nothing to dismiss.
                WalletTasks.checkPayPasswordSet(new WalletTasks.WalletStateCallback() {
                    LoadingController loadingController = null;

                    @Override
                    public void onPaySettingResult(boolean isSet) {
                        if (loadingController != null) {
                            loadingController.dismiss();
                        }
                        // A set password opens the manager screen; otherwise the user first binds
                        // a mobile number, using the BIND action code (0).
                        if (isSet) {
                            Intent intent = WalletPayManagerActivity.newIntent(getActivity());
                            startActivity(intent);
                        } else {
                            Intent intent = WalletBindMobileActivity.newIntent(getActivity(), WalletBindMobileActivity.ActionType.BIND);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onLoading() {
                        loadingController = new LoadingController(getActivity());
                        loadingController.show();
                    }
                });
                break;
        }
    }

    private void initFunctionList() {
        List<WalletFunction> functions = buildFunctionList();
        functionAdapter = new MyWalletFunctionAdapter(getActivity(), functions);
        functionAdapter.addHeaderView(headerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        functionRecycler.setLayoutManager(layoutManager);
        functionRecycler.setAdapter(functionAdapter);
    }

    @NonNull
    private List<WalletFunction> buildFunctionList() {
        // Reassigns the field on each call, so the click handler and the adapter share this new
        // list. Three items end up in it, in this order: MY_ENVELOPE, INCOME_EXPENSES_DETAIL,
        // PAY_PASSWORD_MANAGER.
        walletFunctions = new ArrayList<>();
        WalletFunction myEnvelope = WalletFunction.create().setType(WalletFunctionType.MY_ENVELOPE).setTitleResId(R.string.my_red_envelope).setIconId(R.mipmap.icon_my_red_envelope);
        walletFunctions.add(myEnvelope);
        WalletFunction topBonusPointList = WalletFunction.create().setType(WalletFunctionType.TOP_BONUS_POINT_CHAMPION_LIST).setTitleResId(R.string.top_bonus_point_champion_list).setIconId(R.mipmap.icon_top_bonus_point_champion_list);
        WalletFunction bonusPointDetail = WalletFunction.create().setType(WalletFunctionType.BONUS_POINT_DETAIL).setTitleResId(R.string.bonus_point_detail).setIconId(R.mipmap.icon_bonus_point_detail);

        WalletFunction incomeExpensesDetail = WalletFunction.create().setType(WalletFunctionType.INCOME_EXPENSES_DETAIL).setTitleResId(R.string.income_expenses_detail).setIconId(R.mipmap.icon_income_expenses_detail);
        walletFunctions.add(incomeExpensesDetail);
        WalletFunction payPasswordManager = WalletFunction.create().setType(WalletFunctionType.PAY_PASSWORD_MANAGER).setTitleResId(R.string.pay_password_manager).setIconId(R.mipmap.icon_pay_password_manager);
        walletFunctions.add(payPasswordManager);
        return walletFunctions;
    }

    private void loadBalance() {
        // onSuccess casts the result to PointsAccount before showing it; on error, ErrorHandler
        // receives the code and message and the balances already shown stay as they are.
        WalletTasks.queryWalletAccount(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleAccount((PointsAccount) o);
            }

            public void handleAccount(PointsAccount account) {
                showBalance(account);
            }

            @Override
            public void onError(int code, String msg) {
                ErrorHandler.handleError(code, msg);
            }
        });
    }

    private void showBalance(PointsAccount account) {
        if (account != null) {
            // Coins go through RedEnvelopeHelper.formatMoney while bonus points are shown raw; the
            // "" + turns each value into a String for setText.
            coinBalanceText.setText("" + RedEnvelopeHelper.formatMoney(account.fortunes));
            bonusPointBalanceText.setText("" + account.integration);
            // Both labels take the currency name from RedEnvelopeHelper, or its default when none
            // is set, so they are refreshed on every balance update.
            coinBalanceLabel.setText(getStrings(R.string.coin_balance, RedEnvelopeHelper.getCurrencyNameOrDefault()));
            exchangeCoinText.setText(getStrings(R.string.exchange_coin, RedEnvelopeHelper.getCurrencyNameOrDefault()));
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the host activity directly instead of going back through the fragment stack.
        finish();
        return false;
    }

}
