/*
 * Collects the username, password and EWS server URL for a mail account, pre-filled from the
 * account's stored store URI and email address, then saves and verifies the settings on a
 * background thread. onCreate binds the views, setupListeners wires the Next button to
 * attemptSave, and loadAccount fills in the form. attemptSave validates the three fields and
 * starts checkThread, which writes the settings into the account, runs incoming and outgoing
 * checks, prepares the store, updates folders and synchronizes the inbox, then opens
 * AccountSetupOptions with the attachment paths. Errors are sent back to the UI thread through
 * mHandler as a dialog, and the mDestroyed and mCanceled flags set in onDestroy stop the thread
 * between steps.
 */
package com.melletix.k9.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.eim.android.k9master.R;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.controller.AttachmentActionHandler;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.StoreUriCodec;
import com.melletix.k9.mail.TransportUriCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountEwsSetup extends K9Activity {

    private EditText usernameField;
    private EditText passwordField;

    private TextView ewsServerLabel;
    private EditText serverField;

    private CheckBox mobileCompressionBox;
    private CheckBox wifiCompressionBox;
    private CheckBox otherCompressionBox;
    private CheckBox syncCalendarBox;
    private Button nextButton;

    /**
     * Read from the isNew extra, defaulting to true; it decides which username is pre-filled,
     * whether calendar sync starts checked, and what the back button does.
     */
    private boolean isNewAccount;
    private boolean authError;

	private Account mAccount;
	private Thread checkThread;

    /**
     * Set together in onDestroy; the check thread tests both before and after its network steps,
     * and the dialog runnable tests mDestroyed before building a dialog.
     */
    private boolean mDestroyed;
	private boolean mCanceled;

	private ProgressBar progressBar;



    /**
     * Created with no looper argument while the activity is being constructed, so it is bound to
     * the UI thread and posted runnables run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Taken from the ATTACHMENT_PATH extra and handed unchanged to AccountSetupOptions; it is null
     * when the activity came from createEditIntent, which puts no such extra.
     */
    private ArrayList<String> attachmentPaths;

    /**
     * Puts no isNew or AUTH_ERROR extra, so the screen treats the account as new.
     */
    public static void start2(Activity sender, final Account account, ArrayList<String> attachmentPaths) {
        Intent intent = new Intent(sender, AccountEwsSetup.class);
        intent.putExtra("account", account.getUuid());
        intent.putStringArrayListExtra("ATTACHMENT_PATH", attachmentPaths);
        sender.startActivity(intent);
    }

    public static Intent createEditIntent(Context context, Account account, boolean isNew, boolean authError) {
        Intent i = new Intent(context, AccountEwsSetup.class);
        i.setAction(Intent.ACTION_EDIT);
        i.putExtra("isNew", isNew);
        i.putExtra("account", account.getUuid());
        i.putExtra("AUTH_ERROR", authError);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_setup_ews);
        
		ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Drawable actionBarIcon = getResources().getDrawable(R.drawable.navigation);
            actionBar.setIcon(actionBarIcon);

            Drawable backgroundDrawable = getResources().getDrawable(
                    R.drawable.Actionbar_display_home_bg);
            actionBar.setBackgroundDrawable(backgroundDrawable);
        }
        TextView  titleView = (TextView) findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
		if(titleView != null) {
			int textColor = getResources().getColor(R.color.actionbar_text_color);
			titleView.setTextColor(textColor);
		}

        attachmentPaths = getIntent().getStringArrayListExtra("ATTACHMENT_PATH");

        usernameField = (EditText)findViewById(R.id.account_username);
        passwordField = (EditText)findViewById(R.id.account_password);
        ewsServerLabel = (TextView)findViewById(R.id.account_ews_server_label);
        serverField = (EditText)findViewById(R.id.account_server);

        mobileCompressionBox = (CheckBox)findViewById(R.id.compression_mobile);
        wifiCompressionBox = (CheckBox)findViewById(R.id.compression_wifi);
        otherCompressionBox = (CheckBox)findViewById(R.id.compression_other);
        syncCalendarBox = (CheckBox)findViewById(R.id.sync_calendar);
        progressBar = (ProgressBar)findViewById(R.id.progress);

        nextButton = (Button)findViewById(R.id.next);


        setupListeners();
        loadAccount();
    }

    private void setupListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/melletix/k9/activity/setup/AccountEwsSetup$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                attemptSave();
            }
        });
    }

    private void loadAccount() {
        String accountUuid = getIntent().getStringExtra("account");
        // The whole pre-fill runs inside the try, so a store URI that fails to decode, or a null
        // account, is reported by showException as a toast and the remaining fields stay empty.
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);

        // 获取是否是新账号 还是 编辑账号
        isNewAccount = getIntent().getBooleanExtra("isNew", true);

        authError = getIntent().getBooleanExtra("AUTH_ERROR", false);

        try {
            ServerSettings settings = StoreUriCodec.decode(mAccount.getStoreUri());

            if (settings.password != null) {
                passwordField.setText(settings.password);
            }

            mobileCompressionBox.setChecked(mAccount.useCompression("MOBILE"));
            wifiCompressionBox.setChecked(mAccount.useCompression("WIFI"));
            otherCompressionBox.setChecked(mAccount.useCompression("OTHER"));
            // Calendar sync starts checked for a new account and shows the stored value otherwise.
            syncCalendarBox.setChecked(isNewAccount || mAccount.useCompression("SYNC_CAL"));

            String email = mAccount.getEmail();
            if (!TextUtils.isEmpty(email) && email.contains("@")) {
                String[] split = email.split("@");
                String domain = split[1];
                // The username field is filled only when the stored settings carry a username. A
                // new account gets the account name; an existing one gets that stored username.
                if (settings.username != null) {
                    String accountName = mAccount.getName();
                    if (TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(email)) {
                        accountName = split[0];
                    }
                    usernameField.setText(isNewAccount ? accountName : settings.username);
                }
                serverField.setText("https://mail." + domain + "/ews/exchange.asmx");
            }
        } catch (Exception e) {
            showException(e);
        }

    }

    private void attemptSave() {
        // Taps on Next are ignored while an earlier check is still running, so two checks never
        // run against the same account at once.
        if (checkThread != null && checkThread.isAlive()) {
            return;
        }
        String accountName = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        String ewsServer = serverField.getText().toString();

        if (validateInput(accountName, password, ewsServer)) {

            startCheckThread(accountName, password, ewsServer);
        }
    }

    /**
     * Fields are checked in order and only the first empty one is reported by a toast; true comes
     * back only when all three are non-empty. TextUtils.isEmpty checks length only, so whitespace
     * passes.
     */
    private boolean validateInput(String accountName, String password, String ewsServer) {
        boolean isValid = false;
        // 验证 是否为空
        if (TextUtils.isEmpty(accountName)) {
            ToastHelper.showToast(this, getString(R.string.account_setup_username_not_empty));
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.showToast(this, getString(R.string.account_setup_password_not_empty));
        } else if (TextUtils.isEmpty(ewsServer)) {
            ToastHelper.showToast(this, "Server not empty");
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Builds one ServerSettings of type ExchangeEws with the full server URL as host, port 443,
     * ConnectionSecurity.NONE and the URL again under the ServerApi extra, and encodes it into
     * both the store and transport URIs. The calendar sync choice is stored through the
     * compression setting under the SYNC_CAL key.
     */
    private void applyAccountSettings(String accountName, String password, String ewsServer) {
        String extraString = null;
        Map<String, String> extra = new HashMap<>();
        extra.put("ServerApi", ewsServer);

        ServerSettings server = new ServerSettings("ExchangeEws", ewsServer, 443, ConnectionSecurity.NONE, extraString, accountName, password, extra);

        mAccount.setStoreUri(StoreUriCodec.encode(server));
        mAccount.setTransportUri(TransportUriCodec.encode(server));

        mAccount.setCompression("MOBILE", mobileCompressionBox.isChecked());
        mAccount.setCompression("WIFI", wifiCompressionBox.isChecked());
        mAccount.setCompression("OTHER", otherCompressionBox.isChecked());
        mAccount.setCompression("SYNC_CAL", syncCalendarBox.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            // The action bar home button behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // For a new account the half-created account is deleted and the user goes back to
        // AccountSetupBasics; an existing account keeps its settings and the activity closes
        // normally.
        if (isNewAccount) {
            if (mAccount != null) {
                // Clean up half-created accounts
                Preferences.getPreferences(this).deleteAccount(mAccount);
            }
            AccountSetupBasics.actionNewAccount(this);

            finish();
        } else {
            super.onBackPressed();
        }

    }

    private void startCheckThread(final String accountName, final String password, final String ewsServer) {
        checkThread = new Thread()
        {
            @Override
            public void run() {
                MobileDispatcher.IxnodorThreadStart();

                // Settings are written into the account before any check, because the checks and
                // the store work from the account's newly encoded URIs.
                applyAccountSettings(accountName, password, ewsServer);

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // The first flag check sits before any network work; a destroyed activity
                    // stops silently.
                    if (mDestroyed) {
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
                        return;
                    }
                    if (mCanceled) {
                        finish();
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
                        return;
                    }

                    // Any exception from the checks, store preparation or folder work skips the
                    // remaining steps and lands in one of the catch blocks below.
                    AttachmentActionHandler attachmentActionHandler = AttachmentActionHandler.getInstance(getApplication());
                    attachmentActionHandler.checkSettings(AccountEwsSetup.this, mAccount, AccountSetupCheckSettings.CheckDirection.INCOMING);
                    attachmentActionHandler.checkSettings(AccountEwsSetup.this, mAccount, AccountSetupCheckSettings.CheckDirection.OUTGOING);

                    mAccount.getStore().prepare();

                    AttachmentActionHandler.getInstance(getApplication()).updateFolders(mAccount, true, null);
                    AttachmentActionHandler.getInstance(getApplication()).synchronizeFolders(mAccount, mAccount.getInboxFolderName(), null, null);

                    // The long network steps may outlast the activity, so the flags are checked
                    // again before the account is finalized and the next screen opened.
                    if (mDestroyed) {
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
                        return;
                    }
                    if (mCanceled) {
                        finish();
                        MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
                        return;
                    }

                    // Reached only when every step succeeded; the account is marked with database
                    // version 2 and then the options screen is opened with the attachment paths.
                    mAccount.setDatabaseVersion(2);
                    AccountSetupOptions.actionOptions(AccountEwsSetup.this,mAccount, true,attachmentPaths);
                    finish();
                } catch (AuthenticationFailedException afe) {
                    Log.e("k9", "Error while testing settings", afe);
                    showErrorDialog(R.string.account_setup_failed_dlg_auth_message_fmt);

                } catch (MessagingException me) {
                    // Other messaging errors are logged and reported as a server failure.
                    Log.e("k9", "Error while testing settings", me);
                    showErrorDialog(R.string.account_setup_failed_dlg_server_message_fmt);
                } catch (Throwable t) {
                    Log.e("k9", "Error while testing settings", t);
                    LogUtil.e("k9", "k9 -> " + Log.getStackTraceString(t));
                    // Unexpected errors on API levels below 21 show the service-not-supported
                    // message; on 21 and above they show the generic server failure message.
                    if (Build.VERSION.SDK_INT < 21) {
                        showErrorDialog(R.string.account_exchange_service_not_support);
                    } else {
                        showErrorDialog(R.string.account_setup_failed_dlg_server_message_fmt);
                    }

                }
                // The early returns call IxnodorThreadEnd themselves, so every path through run
                // reaches it exactly once.
                MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
            }

            @Override
            public synchronized void start() {
            	MobileDispatcher.IxnodorThreadStart(this);
		        super.start();
            }
		};
		
        checkThread.start();
    }

    /**
     * Called from the check thread, so the dialog is built through mHandler on the UI thread. It
     * is not cancelable and its only button just dismisses it, which leaves the form in place for
     * the user to correct and tap Next again.
     */
    private void showErrorDialog(final int msgResId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	MobileDispatcher.IxnodorThreadStart();
                if (mDestroyed) {
                	MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                    return;
                }
                progressBar.setIndeterminate(false);
                new AlertDialog.Builder(AccountEwsSetup.this)
                .setTitle(getString(R.string.account_setup_failed_dlg_title))
                .setMessage(getString(msgResId))
                .setCancelable(false)
                .setNeutralButton(getString(R.string.account_setup_failed_dlg_edit_details_action),
                                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        mCanceled = true;

    }

    /**
     * The exception message is inserted into the account_setup_bad_uri string and shown as an
     * error toast on the application context.
     */
    private void showException(Exception e) {
        Log.e("k9", "Failure", e);
        String toastText = getString(R.string.account_setup_bad_uri, e.getMessage());
        ToastHelper.showErrorToast(getApplication(), toastText);
    }


}
