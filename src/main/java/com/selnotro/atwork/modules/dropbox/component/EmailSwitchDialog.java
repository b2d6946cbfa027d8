/*
 * Dialog fragment that lists mail accounts and reports the one the user taps. The account list
 * travels in the fragment arguments under "K9ACCOUNT_LIST". createArguments builds that bundle,
 * onCreate reads it through loadAccounts, and onCreateView then builds one OrgSwitchDialogItem row
 * per account. Each row's EmailSwitchDialogClickListener calls onAccountClicked, which passes the
 * chosen Account on to the listener given to setListener.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.theme.view.ThemeManager;
import com.selnotro.theme.view.ThemeColors;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.OrgSwitchDialogItem;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmailSwitchDialog extends DialogFragment {

    private OnAccountSelectedListener listener;
    private String mTitle;
    private TextView titleView;
    private LinearLayout accountLayout;
    private List<K9Account> accounts = new ArrayList<>();
    public interface OnAccountSelectedListener {
        void onAccountSelected(Account account);
    }

    /**
     * The bundle is only returned, not attached. The caller must pass it to setArguments before
     * onCreate for loadAccounts to find it. The list must itself be Serializable, for example an
     * ArrayList, or the cast throws ClassCastException.
     */
    public Bundle createArguments(List<K9Account> accounts) {
        Bundle args = new Bundle();
        args.putSerializable("K9ACCOUNT_LIST", (Serializable) accounts);
        return args;
    }

    public void loadAccounts(){
        Bundle args = getArguments();

        if (args != null) {

            accounts = (List<K9Account>) args.getSerializable("K9ACCOUNT_LIST");

        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //remove title
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // The accounts are read here so the list is filled before onCreateView calls setupViews.
        loadAccounts();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_org_switch, null);

        ThemeManager.getInstance().applyThemeToViews((ViewGroup) rootView);

        setupViews(rootView);
        setCancelable(true);
        return rootView;
    }



    private void setupViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        accountLayout = (LinearLayout) view.findViewById(R.id.org_switch_layout);
        titleView.setText("\u8bf7\u9009\u62e9\u90ae\u7bb1\u8d26\u6237");

        int i = 0;

        for (K9Account account : accounts) {
            OrgSwitchDialogItem item = new OrgSwitchDialogItem(getContext());

            // The row shows the Account looked up by accountuuid, and a click reports that same
            // Account object.
            Account acc = Preferences.getPreferences(getContext()).getAccount(account.accountuuid);
            item.setOrgName(acc.getName());
            // Only the first row is marked as selected. With three accounts, row 0 gets the
            // selected image and tab color, and rows 1 and 2 get the unselected image.
            if (i == 0) {
                item.setSelectImg(R.mipmap.org_switch_select);
                item.setTextColor(ThemeColors.getTabSelectedColor());
            } else {
                item.setSelectImg(R.mipmap.org_switch_no_select);
            }
            i++;
            item.setSelectVisible(View.VISIBLE);


            accountLayout.addView(item);
            item.setOnClickListener(EmailSwitchDialogClickListener.create(this, acc));


        }
        // hideLine is called on the last row added, at index accounts.size() - 1. With three
        // accounts that is child 2.
        OrgSwitchDialogItem dialogItem = (OrgSwitchDialogItem) accountLayout.getChildAt(accounts.size() - 1);
        dialogItem.hideLine();
        // A non-null mTitle replaces the fixed title set above.
        if (mTitle != null) {
            titleView.setText(mTitle);
        }
    }

    /**
     * setListener must have been called before any row is tapped, because listener is called here
     * without a check.
     */
    void onAccountClicked(com.melletix.k9.Account account, View view) {
        listener.onAccountSelected(account);
    }

    /**
     * Sets the listener notified when an account is chosen.
     */
    public void setListener(OnAccountSelectedListener listener) {
        this.listener = listener;
    }


}
