package com.melletix.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.controller.AttachmentActionHandler;
import com.melletix.k9.controller.MessagingListener;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.ews.LocalStore;
import com.melletix.k9.view.FolderSearchView;
import com.selnotro.eim.android.k9master.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one folder of an account, newest first, with the account's folders to switch
 * to. Opens with the extras "account" (uuid) and "folder", or "message_reference" to show that
 * message over the list of its folder. Each opening syncs the folder with the server.
 */
public class MessageList extends K9Activity implements MessagingListener {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";

    private Account mAccount;
    private String mFolderName;
    private AttachmentActionHandler mController;
    private LocalStore mLocalStore;

    private TextView mFolderTitle;
    private FolderSearchView mFolderSearch;
    private ListView mFolderList;
    private ListView mMessageList;
    private TextView mEmptyView;
    private String mFolderFilter = "";

    public static void actionHandleFolder(Context context, Account account, String folder) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_FOLDER, folder);
        context.startActivity(intent);
    }

    /**
     * The local name of a folder: "INBOX" (the name the app uses) is the account's inbox.
     */
    static String resolveFolder(Account account, String folder) {
        if (folder == null || Account.INBOX.equalsIgnoreCase(folder)
                || folder.equalsIgnoreCase(account.getInboxFolderName())) {
            return account.getInboxFolderName();
        }
        return folder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UpgradeDatabases.launchIfNeeded(this, getIntent())) {
            finish();
            return;
        }
        Intent intent = getIntent();
        MessageReference reference = intent.getParcelableExtra(EXTRA_MESSAGE_REFERENCE);
        String accountUuid = reference != null ? reference.accountUuid : intent.getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        if (mAccount == null) {
            ToastHelper.showErrorToast(this, getString(R.string.message_list_no_account));
            finish();
            return;
        }
        mFolderName = resolveFolder(mAccount, reference != null ? reference.folderName : intent.getStringExtra(EXTRA_FOLDER));
        mController = AttachmentActionHandler.getInstance(this);
        mLocalStore = LocalStore.getInstance(mAccount, this);

        setContentView(R.layout.k9_message_list);
        mFolderTitle = (TextView) findViewById(R.id.folder_name);
        mFolderSearch = (FolderSearchView) findViewById(R.id.folder_search);
        mFolderList = (ListView) findViewById(R.id.folder_list);
        mMessageList = (ListView) findViewById(R.id.message_list);
        mEmptyView = (TextView) findViewById(R.id.message_list_empty);

        mFolderTitle.setOnClickListener(v -> {
            List<Object> args = new ArrayList<>();
            args.add(v);
            MobileDispatcher.monitorListener(args, "com/melletix/k9/activity/MessageList$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            showFolderChooser(mFolderList.getVisibility() != View.VISIBLE);
        });
        mFolderSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFolderFilter = s.toString();
                refreshFolders();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mFolderList.setOnItemClickListener((parent, view, position, id) -> {
            mFolderName = (String) parent.getItemAtPosition(position);
            mFolderSearch.clearText();
            showFolderChooser(false);
            refreshMessages();
            synchronize();
        });
        mMessageList.setOnItemClickListener((parent, view, position, id) -> {
            LocalStore.LocalMessage message = (LocalStore.LocalMessage) parent.getItemAtPosition(position);
            MessageReference ref = new MessageReference();
            ref.accountUuid = mAccount.getUuid();
            ref.folderName = mFolderName;
            ref.uid = message.getUid();
            ref.flag = Flag.SEEN;
            MessageView.actionView(MessageList.this, ref);
        });
        ((Button) findViewById(R.id.refresh)).setOnClickListener(v -> synchronize());
        ((Button) findViewById(R.id.compose)).setOnClickListener(v ->
                MessageCompose.actionCompose(MessageList.this, mAccount, new ArrayList<String>()));

        showFolderChooser(false);
        refreshMessages();
        // The folder list is fetched once per account; the folder itself on every opening.
        final boolean foldersKnown = !mLocalStore.getFolderNames().isEmpty();
        mController.execute(() -> {
            try {
                if (!foldersKnown) {
                    mController.updateFolders(mAccount, true, MessageList.this);
                }
            } catch (MessagingException e) {
                synchronizeFailed(mAccount, mFolderName, e.getMessage());
            }
        });
        synchronize();
        if (reference != null && reference.uid != null) {
            reference.folderName = mFolderName;
            MessageView.actionView(this, reference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAccount != null) {
            refreshMessages();
        }
    }

    private void showFolderChooser(boolean show) {
        mFolderSearch.setVisibility(show ? View.VISIBLE : View.GONE);
        mFolderList.setVisibility(show ? View.VISIBLE : View.GONE);
        mMessageList.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            refreshFolders();
            mFolderSearch.getFocus();
        }
    }

    private void refreshFolders() {
        List<String> folders = new ArrayList<>();
        String filter = mFolderFilter.toLowerCase(Locale.getDefault());
        for (String name : mLocalStore.getFolderNames()) {
            if (name.toLowerCase(Locale.getDefault()).contains(filter)) {
                folders.add(name);
            }
        }
        mFolderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders));
    }

    private void refreshMessages() {
        mFolderTitle.setText(mFolderName);
        final List<LocalStore.LocalMessage> messages = mLocalStore.getMessages(mFolderName);
        mMessageList.setAdapter(new ArrayAdapter<LocalStore.LocalMessage>(this, R.layout.k9_message_list_item, R.id.subject, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                LocalStore.LocalMessage message = getItem(position);
                Address[] from = message.getFrom();
                String sender = from.length == 0 ? "" : from[0].getPersonal() != null ? from[0].getPersonal() : from[0].getAddress();
                TextView subject = (TextView) view.findViewById(R.id.subject);
                TextView senderView = (TextView) view.findViewById(R.id.sender);
                subject.setText(message.getSubject());
                senderView.setText(sender);
                ((TextView) view.findViewById(R.id.date)).setText(DateUtils.formatDateTime(getContext(),
                        message.getSentDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                // Unread messages stand out in bold.
                int style = message.isSet(Flag.SEEN) ? Typeface.NORMAL : Typeface.BOLD;
                subject.setTypeface(null, style);
                senderView.setTypeface(null, style);
                return view;
            }
        });
        mEmptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void synchronize() {
        final String folder = mFolderName;
        mController.execute(() -> {
            try {
                mController.synchronizeFolders(mAccount, folder, MessageList.this, null);
            } catch (MessagingException e) {
                // reported through synchronizeFailed
            }
        });
    }

    @Override
    public void foldersChanged(Account account) {
        mController.post(() -> {
            if (mFolderList.getVisibility() == View.VISIBLE) {
                refreshFolders();
            }
        });
    }

    @Override
    public void synchronizeFinished(Account account, final String folder, int newMessages) {
        mController.post(() -> {
            if (folder.equals(mFolderName)) {
                refreshMessages();
            }
        });
    }

    @Override
    public void synchronizeFailed(Account account, String folder, final String message) {
        mController.post(() -> ToastHelper.showErrorToast(MessageList.this,
                getString(R.string.message_list_sync_failed, message)));
    }
}
