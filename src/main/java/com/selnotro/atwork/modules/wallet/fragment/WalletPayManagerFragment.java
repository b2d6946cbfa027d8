/*
 * Settings hub for the wallet pay password. It shows the phone number bound to the points account
 * and offers three rows. The rows open the change-password screen, the password recovery screen in
 * VERIFY mode, and the bind-mobile screen in MODIFY mode. Views are bound in onCreateView, and the
 * title and phone text are filled in onViewCreated.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.reward.PointsAccount;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.support.BaseFragment;

public class WalletPayManagerFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleView;

    private RelativeLayout modifyPasswordLayout;
    private RelativeLayout findPasswordLayout;
    private RelativeLayout modifyMobileLayout;

    /**
     * Filled from the points account. It keeps the layout's text when no account is found.
     */
    private TextView mobileText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_pay_manager, container, false);

        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initTitle needs the views bound in onCreateView, so it runs only after the view exists.
        initTitle();
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        modifyPasswordLayout = (RelativeLayout) view.findViewById(R.id.rl_modify_pay_password);
        findPasswordLayout = (RelativeLayout) view.findViewById(R.id.rl_find_pay_password);
        modifyMobileLayout = (RelativeLayout) view.findViewById(R.id.rl_modify_mobile);
        mobileText = (TextView) view.findViewById(R.id.tv_mobile);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        modifyPasswordLayout.setOnClickListener(this::onChangePasswordClick);
        findPasswordLayout.setOnClickListener(this::onFindPasswordClick);
        // Unlike the other rows, this one is wired through PayManagerClickListener.create rather
        // than a method reference to this fragment.
        modifyMobileLayout.setOnClickListener(PayManagerClickListener.create(this));
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    void onChangePasswordClick(View view) {
        startActivity(ChangeWalletPayPasswordActivity.newIntent(getActivity()));
    }

    void onFindPasswordClick(View view) {
        // No capture code is passed, because VERIFY mode authenticates with the mobile number and
        // SMS code rather than a captcha key.
        startActivity(WalletForcedSetPayPasswordActivity.newIntent(getActivity(), WalletForcedSetPayPasswordActivity.ActionType.VERIFY, null));
    }

    void onModifyMobileClick(View view) {
        startActivity(WalletBindMobileActivity.newIntent(getActivity(), WalletBindMobileActivity.ActionType.MODIFY));
    }


    private void initTitle() {
        titleView.setText(R.string.pay_password_manager);

        // The account is looked up each time the view is created, so a recreated view shows the
        // number as it is at that point.
        PointsAccount pointsAccount = OrgManager.getInstance().getPointsAccount(getActivity());
        if (null != pointsAccount) {
            mobileText.setText(pointsAccount.phone);
        }
    }


    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

}
