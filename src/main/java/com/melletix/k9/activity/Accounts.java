/*
 * Lists the stored accounts, narrowed to the signed-in user's uuids once the host app has called
 * init, and rebuilds the list on every resume and after each delete. A tap opens the account's
 * inbox in MessageList, a long press asks before deleting the account with its local store and
 * then tells the host through contactsProvider, and the add button starts account setup. When
 * UpgradeDatabases.launchIfNeeded returns true, onCreate ends the screen before any view is built.
 */
package com.melletix.k9.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.eim.android.k9master.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The list of the user's mail accounts: open one's inbox, add one, or delete one (long press).
 */
public class Accounts extends K9Activity {

    /**
     * What the host app does for the mail module: keep its accounts and mail contacts, refresh
     * its mail session on new mail, and copy calendars into the device calendar.
     */
    public interface ContactsProvider {

        void onAccountAdded(Account account);

        void onAccountDeleted(Account account);

        void onNewMail(String accountUuid);

        void insertContacts(List<K9Contacts> contacts);

        Cursor queryContacts(String mailboxId, CharSequence constraint);

        void syncCalendar(String accountUuid, String accountEmail, List<b.a.a.a.c.e.b.f> events);
    }

    /** The host app's side; null until the host set it. */
    public static ContactsProvider contactsProvider;

    /** The accounts of the signed-in user; null shows every account. */
    private static Set<String> sShownAccountUuids;

    private ListView mListView;
    private TextView mEmptyView;

    /**
     * Set by the host app: its side of the module and the accounts of the signed-in user, the
     * ones this screen lists.
     */
    public static void init(ContactsProvider provider, List<Account> accounts) {
        contactsProvider = provider;
        // A fresh set replaces any earlier one, so calling init again for another user drops the
        // previous user's accounts instead of adding to them.
        Set<String> uuids = new HashSet<>();
        for (Account account : accounts) {
            uuids.add(account.getUuid());
        }
        sShownAccountUuids = uuids;
    }

    /** A newly set up account belongs to the signed-in user. */
    public static void showAccount(Account account) {
        // Before init every account is shown anyway, so there is nothing to record.
        if (sShownAccountUuids != null) {
            sShownAccountUuids.add(account.getUuid());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here skips setContentView, so mListView and mEmptyView stay null.
        if (UpgradeDatabases.launchIfNeeded(this, getIntent())) {
            finish();
            return;
        }
        setContentView(R.layout.k9_accounts);
        mListView = (ListView) findViewById(R.id.accounts_list);
        mEmptyView = (TextView) findViewById(R.id.accounts_empty);
        Button addButton = (Button) findViewById(R.id.add_account);
        addButton.setOnClickListener(v -> {
            List<Object> args = new ArrayList<>();
            args.add(v);
            MobileDispatcher.monitorListener(args, "com/melletix/k9/activity/Accounts$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            AccountSetupBasics.actionNewAccount(Accounts.this);
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is the Account itself, because the adapter is built over the Account list.
            Account account = (Account) parent.getItemAtPosition(position);
            MessageList.actionHandleFolder(Accounts.this, account, account.getInboxFolderName());
        });
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete((Account) parent.getItemAtPosition(position));
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onCreate ended early the views were never set up, so refresh must not run on them.
        if (isFinishing()) {
            return;
        }
        refresh();
    }

    private List<Account> shownAccounts() {
        List<Account> accounts = new ArrayList<>();
        for (Account account : Preferences.getPreferences(this).getAccounts()) {
            // A null set means the host never called init, and every stored account is shown;
            // otherwise only registered uuids are. Example: three stored accounts, init given two
            // of them, two rows.
            if (sShownAccountUuids == null || sShownAccountUuids.contains(account.getUuid())) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    private void refresh() {
        final List<Account> accounts = shownAccounts();
        // ArrayAdapter first fills the description view with the account's toString; getView then
        // overwrites it with the description and fills the email view.
        mListView.setAdapter(new ArrayAdapter<Account>(this, R.layout.k9_accounts_item, R.id.description, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Account account = getItem(position);
                ((TextView) view.findViewById(R.id.description)).setText(account.getDescription());
                ((TextView) view.findViewById(R.id.email)).setText(account.getEmail());
                return view;
            }
        });
        // The empty notice shows only when the filtered list has no account.
        mEmptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(final Account account) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.account_delete_dlg_title)
                .setMessage(getString(R.string.account_delete_dlg_instructions_fmt, account.getDescription()))
                .setPositiveButton(R.string.k9_okay_action, (dialog, which) -> {
                    // Storage and local store are removed first, then the host is told, and the
                    // list is rebuilt so the row disappears.
                    Preferences.getPreferences(Accounts.this).deleteAccount(account);
                    if (contactsProvider != null) {
                        contactsProvider.onAccountDeleted(account);
                    }
                    refresh();
                })
                .setNegativeButton(R.string.k9_cancel_action, null)
                .show();
    }

    /** Opened alone (from a notice), back leads to the host app's main screen. */
    @Override
    public void onBackPressed() {
        // When this screen is alone in its task, going back would leave the app, so the host's
        // main screen is started first; lockingPackageName also serves as the main screen's
        // package, so both K9 fields must be set.
        if (isTaskRoot() && K9.mainClassName != null) {
            Intent intent = new Intent();
            intent.setClassName(K9.lockingPackageName, K9.mainClassName);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
