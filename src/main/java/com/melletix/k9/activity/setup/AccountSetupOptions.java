package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.selnotro.eim.android.k9master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of adding an account: the sender name, the account's description and whether it is
 * the default account. Done hands the account to the host app and opens the inbox (or the writer,
 * when files were waiting to be sent). The calendar was copied with the first inbox sync.
 */
public class AccountSetupOptions extends K9Activity {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_MAKE_DEFAULT = "makeDefault";
    private static final String EXTRA_ATTACHMENT_PATHS = "ATTACHMENT_PATH";

    private Account mAccount;
    private EditText mNameView;
    private EditText mDescriptionView;
    private CheckBox mDefaultView;
    private ArrayList<String> mAttachmentPaths;

    public static void actionOptions(Context context, Account account, boolean makeDefault, ArrayList<String> attachmentPaths) {
        Intent intent = new Intent(context, AccountSetupOptions.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_MAKE_DEFAULT, makeDefault);
        intent.putStringArrayListExtra(EXTRA_ATTACHMENT_PATHS, attachmentPaths);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (mAccount == null) {
            finish();
            return;
        }
        setContentView(R.layout.k9_account_setup_options);
        mNameView = (EditText) findViewById(R.id.account_name);
        mDescriptionView = (EditText) findViewById(R.id.account_description);
        mDefaultView = (CheckBox) findViewById(R.id.account_default);
        mAttachmentPaths = getIntent().getStringArrayListExtra(EXTRA_ATTACHMENT_PATHS);

        String email = mAccount.getEmail();
        String name = mAccount.getName();
        mNameView.setText(TextUtils.isEmpty(name) && email != null ? email.substring(0, email.indexOf('@')) : name);
        mDescriptionView.setText(mAccount.getDescription());
        mDefaultView.setChecked(getIntent().getBooleanExtra(EXTRA_MAKE_DEFAULT, false)
                || Preferences.getPreferences(this).getAccounts().length == 1);
        ((Button) findViewById(R.id.done)).setOnClickListener(v -> {
            List<Object> args = new ArrayList<>();
            args.add(v);
            MobileDispatcher.monitorListener(args, "com/melletix/k9/activity/setup/AccountSetupOptions$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            onDone();
        });
    }

    private void onDone() {
        Preferences preferences = Preferences.getPreferences(this);
        mAccount.setName(mNameView.getText().toString().trim());
        mAccount.setDescription(mDescriptionView.getText().toString().trim());
        mAccount.save(preferences);
        if (mDefaultView.isChecked()) {
            preferences.setDefaultAccount(mAccount);
        }
        Accounts.showAccount(mAccount);
        if (Accounts.contactsProvider != null) {
            Accounts.contactsProvider.onAccountAdded(mAccount);
        }
        if (mAttachmentPaths != null && !mAttachmentPaths.isEmpty()) {
            MessageCompose.actionCompose(this, mAccount, mAttachmentPaths);
        } else {
            MessageList.actionHandleFolder(this, mAccount, mAccount.getInboxFolderName());
        }
        finish();
    }
}
