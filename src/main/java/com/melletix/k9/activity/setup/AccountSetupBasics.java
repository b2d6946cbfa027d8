package com.melletix.k9.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.StoreUriCodec;
import com.melletix.k9.mail.TransportUriCodec;
import com.selnotro.eim.android.k9master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of adding an account: the address and the password. The Exchange server is asked for
 * on the next screen (AccountEwsSetup), which the files to be sent are handed on to.
 */
public class AccountSetupBasics extends K9Activity {

    private static final String EXTRA_ATTACHMENT_PATHS = "ATTACHMENT_PATH";

    private EditText mEmailView;
    private EditText mPasswordView;
    private ArrayList<String> mAttachmentPaths;

    public static void actionNewAccount(Context context) {
        context.startActivity(new Intent(context, AccountSetupBasics.class));
    }

    /** Adds an account, then writes a message with the files attached. */
    public static void actionNewAccount(Activity activity, ArrayList<String> attachmentPaths) {
        Intent intent = new Intent(activity, AccountSetupBasics.class);
        intent.putStringArrayListExtra(EXTRA_ATTACHMENT_PATHS, attachmentPaths);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k9_account_setup_basics);
        mEmailView = (EditText) findViewById(R.id.account_email);
        mPasswordView = (EditText) findViewById(R.id.account_password);
        mAttachmentPaths = getIntent().getStringArrayListExtra(EXTRA_ATTACHMENT_PATHS);
        ((Button) findViewById(R.id.next)).setOnClickListener(v -> {
            List<Object> args = new ArrayList<>();
            args.add(v);
            MobileDispatcher.monitorListener(args, "com/melletix/k9/activity/setup/AccountSetupBasics$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            onNext();
        });
    }

    private void onNext() {
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        int at = email.indexOf('@');
        if (at <= 0 || at == email.length() - 1) {
            ToastHelper.showToast(this, getString(R.string.account_setup_basics_invalid_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(this, getString(R.string.account_setup_password_not_empty));
            return;
        }
        Preferences preferences = Preferences.getPreferences(this);
        Account account = preferences.newAccount();
        account.setEmail(email);
        // The address and password are the first guess at the Exchange login; the next screen
        // adds the server.
        ServerSettings server = new ServerSettings("ExchangeEws", "", 443, ConnectionSecurity.NONE, null,
                email, password, null);
        account.setStoreUri(StoreUriCodec.encode(server));
        account.setTransportUri(TransportUriCodec.encode(server));
        account.save(preferences);
        AccountEwsSetup.start2(this, account, mAttachmentPaths);
        finish();
    }
}
