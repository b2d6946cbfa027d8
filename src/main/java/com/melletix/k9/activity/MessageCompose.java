/*
 * Reads the account uuid, an optional recipient and subject, and a list of attachments from the
 * intent, and closes with an error notice when the uuid matches no stored account. Each attachment
 * gets a row at once and its own loader; a cancelled load removes it again. send builds a MIME
 * message from the account's first identity and the fields, then, inside
 * AttachmentActionHandler.execute, saves it as a draft in the local store and sends that draft,
 * posting back either finish or a re-enabled button. mSending keeps a second tap from starting
 * another send.
 */
package com.melletix.k9.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.melletix.k9.Account;
import com.melletix.k9.Identity;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.activity.attachment.AttachmentLoader;
import com.melletix.k9.activity.misc.Attachment;
import com.melletix.k9.contacts.ContactEmailResult;
import com.melletix.k9.contacts.ContactsHelper;
import com.melletix.k9.controller.AttachmentActionHandler;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.ews.LocalStore;
import com.melletix.k9.store.mime.MimeMessage;
import com.melletix.k9.store.mime.MimeUtility;
import com.melletix.k9.contacts.FileSizeFormatter;
import com.melletix.k9.Preferences;
import com.selnotro.eim.android.k9master.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes and sends a message: recipients (suggested from the app's mail contacts, or picked from
 * the address book), subject, text and the files given as attachments. Sending keeps the message
 * as a draft first, then sends it.
 */
public class MessageCompose extends K9Activity {

    /**
     * Extra keys shared by the action methods and onCreate; the account extra carries the uuid,
     * not the account.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_ATTACHMENTS = "attachments";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_SUBJECT = "subject";

    /**
     * Matched in onActivityResult to recognise the address-book pick.
     */
    private static final int REQUEST_PICK_CONTACT = 1;

    private Account mAccount;
    private ContactsHelper mContacts;
    private MultiAutoCompleteTextView mTo;
    private MultiAutoCompleteTextView mCc;
    private EditText mSubject;
    private EditText mText;
    private LinearLayout mAttachmentList;
    private Button mSendButton;
    /**
     * Kept in the order added; send refuses to run until every entry is COMPLETE, and a cancelled
     * load takes its entry out.
     */
    private final List<Attachment> mAttachments = new ArrayList<>();
    /**
     * Set when a send starts and cleared only when it fails; a successful send finishes the screen
     * instead.
     */
    private boolean mSending;

    /** Opens the writer for the account with the files (paths or URIs) attached. */
    public static void actionCompose(Context context, Account account, List<String> attachmentUris) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        // The list is copied into an ArrayList because the extra needs that type, so
        // attachmentUris must not be null.
        intent.putStringArrayListExtra(EXTRA_ATTACHMENTS, new ArrayList<>(attachmentUris));
        context.startActivity(intent);
    }

    public static void actionReply(Context context, Account account, String to, String subject) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_TO, to);
        intent.putExtra(EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAccount returns null both for a missing extra and for an unknown uuid, and either
        // case ends the screen.
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        if (mAccount == null) {
            ToastHelper.showErrorToast(this, getString(R.string.message_list_no_account));
            finish();
            return;
        }
        setContentView(R.layout.k9_message_compose);
        mContacts = ContactsHelper.getInstance(this);
        mTo = (MultiAutoCompleteTextView) findViewById(R.id.to);
        mCc = (MultiAutoCompleteTextView) findViewById(R.id.cc);
        mSubject = (EditText) findViewById(R.id.subject);
        mText = (EditText) findViewById(R.id.message_content);
        mAttachmentList = (LinearLayout) findViewById(R.id.attachments);
        mSendButton = (Button) findViewById(R.id.send);
        // Both fields split on commas, so each recipient after a comma gets its own suggestions.
        for (MultiAutoCompleteTextView field : new MultiAutoCompleteTextView[]{mTo, mCc}) {
            field.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
            field.setAdapter(new RecipientAdapter(this, mContacts));
        }
        if (getIntent().getStringExtra(EXTRA_TO) != null) {
            mTo.setText(getIntent().getStringExtra(EXTRA_TO));
        }
        if (getIntent().getStringExtra(EXTRA_SUBJECT) != null) {
            mSubject.setText(getIntent().getStringExtra(EXTRA_SUBJECT));
        }
        Button pick = (Button) findViewById(R.id.add_recipient);
        // The pick button is hidden when isContactsAppAvailable returns false.
        pick.setVisibility(mContacts.isContactsAppAvailable() ? View.VISIBLE : View.GONE);
        pick.setOnClickListener(v -> startActivityForResult(mContacts.getPickContactIntent(), REQUEST_PICK_CONTACT));
        mSendButton.setOnClickListener(v -> {
            List<Object> args = new ArrayList<>();
            args.add(v);
            MobileDispatcher.monitorListener(args, "com/melletix/k9/activity/MessageCompose$1", "onClick",
                    "onClick(Landroid/view/View;)V");
            send();
        });

        // Attachments are added last, once the list view they are shown in has been found.
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_ATTACHMENTS);
        if (paths != null) {
            for (String path : paths) {
                addAttachment(path);
            }
        }
    }

    /** A file path or a content URI; the content is copied to a local file by an AttachmentLoader. */
    private void addAttachment(String path) {
        // Text containing "://" is parsed as a URI; anything else is taken as a local path.
        // Example: "/x/report.pdf" becomes a file URI whose last segment, report.pdf, is the shown
        // name.
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        String name = uri.getLastPathSegment();
        // Only file URIs have a size now; other attachments start at 0 until their loader has
        // written a file.
        long size = "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : 0;
        final Attachment attachment = new Attachment(uri, name,
                MimeUtility.getMimeTypeByExtension(name), size);
        mAttachments.add(attachment);
        View row = LayoutInflater.from(this).inflate(R.layout.k9_message_compose_attachment, mAttachmentList, false);
        ((TextView) row.findViewById(R.id.attachment_name)).setText(name);
        ((TextView) row.findViewById(R.id.attachment_info)).setText(FileSizeFormatter.formatSize(this, size));
        mAttachmentList.addView(row);
        // The loader id is the list size after adding, so the first attachment uses id 1 and the
        // second id 2.
        getLoaderManager().initLoader(mAttachments.size(), null, new LoaderManager.LoaderCallbacks<Attachment>() {
            @Override
            public Loader<Attachment> onCreateLoader(int id, Bundle args) {
                return new AttachmentLoader(MessageCompose.this, attachment);
            }

            @Override
            public void onLoadFinished(Loader<Attachment> loader, Attachment loaded) {
                // A cancelled load drops both the attachment and its row, so send no longer waits
                // on it.
                if (loaded.state == Attachment.LoadState.CANCELLED) {
                    ToastHelper.showErrorToast(MessageCompose.this,
                            getString(R.string.message_compose_attachment_failed, loaded.name));
                    mAttachments.remove(attachment);
                    mAttachmentList.removeView(row);
                } else if (loaded.size == 0) {
                    // A size still 0 is read from the file the loader produced.
                    loaded.size = new File(loaded.filename).length();
                }
            }

            @Override
            public void onLoaderReset(Loader<Attachment> loader) {
                // On reset the attachment leaves the list, so send no longer checks its state.
                mAttachments.remove(attachment);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is handled; a cancelled pick leaves the field as it is.
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            ContactEmailResult result = mContacts.getContactFromIntent(data);
            if (result != null) {
                String current = mTo.getText().toString().trim();
                StringBuilder to = new StringBuilder(current);
                for (String email : result.emails) {
                    // A separator ", " is added unless the field is empty or the typed text
                    // already ends with a comma.
                    if (to.length() > 0 && !current.endsWith(",")) {
                        to.append(", ");
                    }
                    to.append(new Address(email, result.name).toString());
                    // Clearing current limits the ends-with-comma test to the typed text, so every
                    // later address always gets a separator. Example: "x," plus two addresses
                    // gives "x,A, B".
                    current = "";
                }
                mTo.setText(to);
            }
        }
    }

    private void send() {
        if (mSending) {
            return;
        }
        // Address.parse splits the comma-separated text; either field alone may hold all the
        // recipients.
        final Address[] to = Address.parse(mTo.getText().toString());
        final Address[] cc = Address.parse(mCc.getText().toString());
        if (to.length == 0 && cc.length == 0) {
            ToastHelper.showToast(this, getString(R.string.message_compose_error_no_recipients));
            return;
        }
        // A tap while any loader is still working only shows a notice; the user has to tap again
        // later.
        for (Attachment attachment : mAttachments) {
            if (attachment.state != Attachment.LoadState.COMPLETE) {
                ToastHelper.showToast(this, getString(R.string.message_compose_attachments_loading));
                return;
            }
        }
        final MimeMessage message = new MimeMessage();
        try {
            // The message is sent from the account's first identity only.
            Identity identity = mAccount.getIdentity(0);
            message.setFrom(new Address(identity.getEmail(), identity.getName()));
            message.setRecipients(Message.RecipientType.TO, to);
            message.setRecipients(Message.RecipientType.CC, cc);
        } catch (MessagingException e) {
            ToastHelper.showErrorToast(this, e.getMessage());
            return;
        }
        message.setSubject(mSubject.getText().toString());
        message.setSentDate(new Date());
        // The typed text is HTML-escaped and each newline turned into <br>, giving the HTML body
        // stored with the draft.
        final String html = TextUtils.htmlEncode(mText.getText().toString()).replace("\n", "<br>");
        // A copy, so loader callbacks changing mAttachments during the send do not change the list
        // being saved.
        final List<Attachment> attachments = new ArrayList<>(mAttachments);
        // Set before the work starts, so a second tap returns at the top of send.
        mSending = true;
        mSendButton.setEnabled(false);
        final AttachmentActionHandler controller = AttachmentActionHandler.getInstance(this);
        // Saving and sending run inside execute; each UI change inside is wrapped in
        // controller.post.
        controller.execute(() -> {
            try {
                LocalStore.LocalMessage draft = LocalStore.getInstance(mAccount, MessageCompose.this)
                        .saveDraft(message, html, attachments);
                // The draft is saved first and handed to sendMessage together with the message.
                controller.sendMessage(mAccount, message, draft);
                controller.post(() -> {
                    ToastHelper.showToast(MessageCompose.this, getString(R.string.message_compose_sent));
                    finish();
                });
            } catch (final MessagingException e) {
                controller.post(() -> {
                    mSending = false;
                    mSendButton.setEnabled(true);
                    ToastHelper.showErrorToast(MessageCompose.this,
                            getString(R.string.message_compose_send_failed, e.getMessage()));
                });
            }
        });
    }

    /**
     * Suggests addresses from the app's mail contacts that contain what is typed.
     */
    static class RecipientAdapter extends ArrayAdapter<String> {
        private final ContactsHelper mContacts;

        RecipientAdapter(Context context, ContactsHelper contacts) {
            // Starts empty; each filter pass replaces the whole contents.
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
            this.mContacts = contacts;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on Filter's worker thread, so the contacts query stays
                    // off the UI thread; the adapter's list is changed only in publishResults.
                    List<String> suggestions = new ArrayList<>();
                    // Empty or null input gives no suggestions and no query.
                    if (constraint != null && constraint.length() > 0) {
                        Cursor cursor = mContacts.getSuggestions(constraint);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    // Each row becomes an Address display string, the text placed
                                    // in the field when it is chosen.
                                    suggestions.add(new Address(mContacts.getAddressFromCursor(cursor),
                                            mContacts.getNameFromCursor(cursor)).toString());
                                }
                            } finally {
                                // Closed in finally, so a failing row read still releases the
                                // cursor.
                                cursor.close();
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = suggestions;
                    results.count = suggestions.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread, where the list is replaced and the
                    // dropdown told to redraw.
                    clear();
                    if (results.values != null) {
                        addAll((List<String>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }
}
