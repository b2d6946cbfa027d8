/*
 * Shows a waiting screen while the app's databases are upgraded, then forwards to the screen the
 * caller actually wanted. A caller uses launchIfNeeded, which starts this activity only when K9
 * reports out-of-date databases and carries the caller's next intent as an extra. onCreate reads
 * that intent back, and onResume registers a local broadcast receiver and starts
 * DatabaseUpgradeService. The receiver updates the status text for each account it hears about,
 * and on the completion broadcast finishAndForward closes this screen and starts the saved intent.
 * The receiver is registered only between onResume and onPause, so onResume re-checks the database
 * state itself.
 */
package com.melletix.k9.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

import com.selnotro.eim.android.k9master.R;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.service.DatabaseUpgradeService;

/**
 * Activity that displays progress during database upgrades
 */
public class UpgradeDatabases extends K9Activity{
    /**
     * Extra key that carries the caller's next intent; readStartIntent reads it back with the same
     * key.
     */
    private static final String START_INTENT_KEY = "start_intent";
    private static final String ACTION_KEY = "upgrade_databases";

    /**
     * Launch this activity if the database requires an upgrade, or if not return <code>false</code>
     */
    public static boolean launchIfNeeded(Context context, Intent nextIntent) {
        // Returns true only when the upgrade screen was started, in which case this screen, not
        // the caller, later starts nextIntent.
        boolean needUpgrade = false;

        if (!K9.areDatabasesUpToDate()) {
            Intent i = new Intent(context, UpgradeDatabases.class);
            i.setAction(ACTION_KEY);
            i.putExtra(START_INTENT_KEY, nextIntent);

            // Clear any existing stack
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            i.addFlags(flags);
            context.startActivity(i);
            needUpgrade = true;
        }

        return needUpgrade;
    }

    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mIntentFilter;
    private UpgradeReceiver mUpgradeReceiver;
    private TextView mStatusText;
    /**
     * Stays null when the activity was started without the start_intent extra; finishAndForward
     * then only finishes.
     */
    private Intent mStartIntent;
    private Preferences mAccountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("test", "UpgradeDatabases");
        // The databases may already be current by the time this is created. There is then nothing
        // to wait for, so the screen forwards to the start intent before any views or receivers are
        // set up.
        if (K9.areDatabasesUpToDate()) {
            readStartIntent();
            finishAndForward();
            return;
        }

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            Drawable backgroundDrawable = getResources().getDrawable(R.drawable.Actionbar_display_home_bg);
            actionBar.setBackgroundDrawable(backgroundDrawable);
        }

        TextView titleView = (TextView) findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
        if(titleView != null) {
            int textColor = getResources().getColor(R.color.actionbar_text_color);
            titleView.setTextColor(textColor);
        }

        // Used by the receiver to turn the account_uuid extra of a progress broadcast into an
        // Account.
        mAccountManager = Preferences.getPreferences(getApplicationContext());

        initViews();
        readStartIntent();
        initReceivers();
    }

    private void initViews() {
        setContentView(R.layout.upgrade_databases);
        mStatusText = (TextView) findViewById(R.id.databaseUpgradeText);
    }

    private void readStartIntent() {
        Intent i = getIntent();
        mStartIntent = i.getParcelableExtra(START_INTENT_KEY);
    }

    private void initReceivers() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mUpgradeReceiver = new UpgradeReceiver();
        // These two action strings must match what DatabaseUpgradeService broadcasts; the filter
        // is built once and reused on every resume.
        mIntentFilter = new IntentFilter("DatabaseUpgradeService.upgradeProgress");
        mIntentFilter.addAction("DatabaseUpgradeService.upgradeComplete");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The upgrade may have completed while the screen was paused and the receiver
        // unregistered, so the completion broadcast could have been missed; checking here forwards
        // in that case instead of waiting forever.
        if (K9.areDatabasesUpToDate()) {
            finishAndForward();
        } else {
            // The receiver is registered before the service is started so broadcasts sent as soon
            // as the service runs already have a listener.
            mLocalBroadcastManager.registerReceiver(mUpgradeReceiver, mIntentFilter);
            DatabaseUpgradeService.startService(this);
        }
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, so progress broadcasts are only handled while
        // the screen is in the foreground.
        mLocalBroadcastManager.unregisterReceiver(mUpgradeReceiver);
        super.onPause();
    }

    /**
     * Finishes first and then starts the saved intent; with no saved intent the user simply leaves
     * this screen.
     */
    private void finishAndForward() {
        finish();
        if (mStartIntent != null) {
            startActivity(mStartIntent);
        }
    }

    class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("DatabaseUpgradeService.upgradeProgress".equals(action)) {
                // An unknown uuid gives no account and leaves the status text unchanged; otherwise
                // the account description is formatted into the upgrade_database_format string.
                String accountUuid = intent.getStringExtra("account_uuid");
                Account account = mAccountManager.getAccount(accountUuid);
                if (account != null) {
                    String format = getString(R.string.upgrade_database_format);
                    String accountName = account.getDescription();
                    String progressText = String.format(format, accountName);
                    mStatusText.setText(progressText);
                }

            } else if ("DatabaseUpgradeService.upgradeComplete".equals(action)) {
                // Completion needs no extras; it closes this screen and opens the saved intent.
                finishAndForward();
            }
        }

    }
}
