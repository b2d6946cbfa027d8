/*
 * Brings every account's local database up to LocalStore.DB_VERSION on one background thread and
 * reports each step to in-process listeners. startService only sends an intent; onStartCommand
 * starts a worker unless one is already running, and the worker runs upgradeDatabases and then
 * stops the service. mRunning and mLastStartId are shared between onStartCommand and the worker,
 * and both are read and written only while holding mRunning's monitor.
 */
package com.melletix.k9.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.store.ews.LocalStore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Brings the local store of every account to the current database version, off the main thread.
 * Before each account it broadcasts "DatabaseUpgradeService.upgradeProgress" (extra account_uuid,
 * progress, progress_end), at the end "DatabaseUpgradeService.upgradeComplete"; both through the
 * LocalBroadcastManager. The upgrade screen (UpgradeDatabases) listens to them.
 */
public class DatabaseUpgradeService extends Service {

    public static final String ACTION_UPGRADE_PROGRESS = "DatabaseUpgradeService.upgradeProgress";
    public static final String ACTION_UPGRADE_COMPLETE = "DatabaseUpgradeService.upgradeComplete";
    public static final String EXTRA_ACCOUNT_UUID = "account_uuid";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_PROGRESS_END = "progress_end";

    private static final String ACTION_START_SERVICE = "com.melletix.k9.service.DatabaseUpgradeService.startService";

    /**
     * True from the moment a worker thread is started until it finishes; its monitor also guards
     * mLastStartId.
     */
    private final AtomicBoolean mRunning = new AtomicBoolean(false);

    /**
     * The newest start id seen. stopSelf(int) stops the service only if no later start has
     * arrived, so a start during a run is covered by the same stop.
     */
    private int mLastStartId;

    public static void startService(Context context) {
        Intent i = new Intent();
        i.setClass(context, DatabaseUpgradeService.class);
        i.setAction(ACTION_START_SERVICE);
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A second start while an upgrade runs is not a second upgrade.
        synchronized (mRunning) {
            // Recorded before the running check, so a start that arrives mid-run moves the id the
            // worker will stop with.
            mLastStartId = startId;
            if (mRunning.compareAndSet(false, true)) {
                new Thread(() -> {
                    try {
                        upgradeDatabases();
                    } finally {
                        // Clearing the flag and stopping under the lock keeps a concurrent
                        // onStartCommand from seeing a stale flag; a start after this point spawns
                        // a fresh worker.
                        synchronized (mRunning) {
                            mRunning.set(false);
                            stopSelf(mLastStartId);
                        }
                    }
                }, "DatabaseUpgradeService").start();
            }
        }
        // If the process dies, the service is not restarted until startService is called again.
        return START_NOT_STICKY;
    }

    private void upgradeDatabases() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Preferences preferences = Preferences.getPreferences(this);
        Account[] accounts = preferences.getAccounts();
        int progress = 0;
        for (Account account : accounts) {
            Intent intent = new Intent(ACTION_UPGRADE_PROGRESS);
            intent.putExtra(EXTRA_ACCOUNT_UUID, account.getUuid());
            intent.putExtra(EXTRA_PROGRESS, progress);
            // With 3 accounts the broadcasts carry progress 0, 1 and 2, each with end 3.
            intent.putExtra(EXTRA_PROGRESS_END, accounts.length);
            broadcastManager.sendBroadcast(intent);
            if (account.getDatabaseVersion() < LocalStore.DB_VERSION) {
                try {
                    // Opening the store creates or upgrades its database.
                    LocalStore.getInstance(account, this).prepare();
                    // The version is saved only after prepare succeeded, so a failed account keeps
                    // its old version and is tried again on the next run.
                    account.setDatabaseVersion(LocalStore.DB_VERSION);
                    account.save(preferences);
                } catch (RuntimeException e) {
                    // One account's failure is logged and the loop goes on with the next account.
                    Log.e("k9", "Error upgrading the database of " + account.getUuid(), e);
                }
            }
            progress++;
        }
        // Sent even when some accounts failed.
        broadcastManager.sendBroadcast(new Intent(ACTION_UPGRADE_COMPLETE));
    }
}
