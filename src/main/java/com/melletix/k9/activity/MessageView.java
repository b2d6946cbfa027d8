package com.melletix.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.contacts.ClipboardHelper;
import com.melletix.k9.contacts.ContactPictureFactory;
import com.melletix.k9.contacts.ContactsHelper;
import com.melletix.k9.controller.AttachmentActionHandler;
import com.melletix.k9.controller.ContentListener;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.ews.LocalStore;
import com.melletix.k9.view.AccessibleWebView;
import com.melletix.k9.view.AttachmentView;
import com.selnotro.eim.android.k9master.R;

/**
 * One message: sender, recipients, date, subject, text and attachments. Opening it fetches its
 * content when it has not been read yet and sets the reference's flag (seen). It can be answered,
 * deleted, and its sender added to the contacts or copied.
 */
public class MessageView extends K9Activity implements ContentListener, AttachmentView.AttachmentCallback {

    private static final String EXTRA_MESSAGE_REFERENCE = "message_reference";

    private static final int MENU_ADD_CONTACT = 1;
    private static final int MENU_COPY_ADDRESS = 2;

    private Account mAccount;
    private MessageReference mReference;
    private LocalStore.LocalMessage mMessage;
    private AttachmentActionHandler mController;

    private TextView mFrom;
    private TextView mTo;
    private TextView mCc;
    private TextView mDate;
    private TextView mSubject;
    private AccessibleWebView mContent;
    private LinearLayout mAttachments;

    public static void actionView(Context context, MessageReference reference) {
        Intent intent = new Intent(context, MessageView.class);
        intent.putExtra(EXTRA_MESSAGE_REFERENCE, reference);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReference = getIntent().getParcelableExtra(EXTRA_MESSAGE_REFERENCE);
        mAccount = mReference == null ? null : Preferences.getPreferences(this).getAccount(mReference.accountUuid);
        if (mAccount == null) {
            ToastHelper.showErrorToast(this, getString(R.string.message_list_no_account));
            finish();
            return;
        }
        mReference.folderName = MessageList.resolveFolder(mAccount, mReference.folderName);
        mController = AttachmentActionHandler.getInstance(this);

        setContentView(R.layout.k9_message_view);
        ((ImageView) findViewById(R.id.contact_picture)).setImageDrawable(ContactPictureFactory.createContactPicture(this));
        mFrom = (TextView) findViewById(R.id.from);
        mTo = (TextView) findViewById(R.id.to);
        mCc = (TextView) findViewById(R.id.cc);
        mDate = (TextView) findViewById(R.id.date);
        mSubject = (TextView) findViewById(R.id.subject);
        mContent = (AccessibleWebView) findViewById(R.id.message_content);
        mAttachments = (LinearLayout) findViewById(R.id.attachments);
        ((Button) findViewById(R.id.reply)).setOnClickListener(v -> reply());
        ((Button) findViewById(R.id.delete)).setOnClickListener(v -> delete());
        mFrom.setOnClickListener(v -> addSenderToContacts());

        mMessage = LocalStore.getInstance(mAccount, this).getMessage(mReference.folderName, mReference.uid);
        if (mMessage != null) {
            showMessage();
        }
        final String folder = mReference.folderName;
        final String uid = mReference.uid;
        mController.execute(() -> {
            try {
                final LocalStore.LocalMessage loaded = mController.loadMessageForView(mAccount, folder, uid);
                if (mReference.flag != null && loaded != null && !loaded.isSet(mReference.flag)) {
                    mController.setFlag(mAccount, folder, uid, mReference.flag, true);
                }
                final LocalStore.LocalMessage shown = LocalStore.getInstance(mAccount, this).getMessage(folder, uid);
                mController.post(() -> {
                    mMessage = shown;
                    if (mMessage != null) {
                        showMessage();
                    }
                });
            } catch (final MessagingException e) {
                mController.post(() -> ToastHelper.showErrorToast(MessageView.this,
                        getString(R.string.message_view_load_failed, e.getMessage())));
            }
        });
    }

    private void showMessage() {
        mFrom.setText(Address.toString(mMessage.getFrom()));
        try {
            mTo.setText(Address.toString(mMessage.getRecipients(Message.RecipientType.TO)));
            Address[] cc = mMessage.getRecipients(Message.RecipientType.CC);
            mCc.setText(Address.toString(cc));
            mCc.setVisibility(cc.length == 0 ? View.GONE : View.VISIBLE);
        } catch (MessagingException e) {
            mTo.setText("");
        }
        mDate.setText(DateUtils.formatDateTime(this, mMessage.getSentDate().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
        mSubject.setText(mMessage.getSubject());
        String html = mMessage.getHtml();
        mContent.setText(html == null ? getString(R.string.message_view_loading) : html);
        showAttachments();
    }

    private void showAttachments() {
        mAttachments.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (LocalStore.LocalAttachmentBody attachment : LocalStore.getInstance(mAccount, this).getAttachments(mMessage.getId())) {
            AttachmentView view = (AttachmentView) inflater.inflate(R.layout.k9_message_view_attachment, mAttachments, false);
            try {
                view.populateFromPart(attachment, mMessage, mAccount, mController, this);
                view.setCallback(this);
                mAttachments.addView(view);
            } catch (MessagingException e) {
                ToastHelper.showErrorToast(this, e.getMessage());
            }
        }
    }

    /** An attachment was loaded again: its stored copy may have a new id. */
    @Override
    public void onContentChanged() {
        if (mMessage != null) {
            mMessage = LocalStore.getInstance(mAccount, this).getMessage(mReference.folderName, mReference.uid);
            if (mMessage != null) {
                showAttachments();
            }
        }
    }

    /** A long press on an attachment's download button saves it to the default folder. */
    @Override
    public void onAttachmentLongClick(AttachmentView view) {
        view.saveToLocal();
    }

    private void reply() {
        if (mMessage == null) {
            return;
        }
        Address[] from = mMessage.getFrom();
        String replyTo = mMessage.getReplyTo();
        String to = replyTo != null && !replyTo.isEmpty() ? replyTo : Address.toString(from);
        String subject = mMessage.getSubject() == null ? "" : mMessage.getSubject();
        if (!subject.regionMatches(true, 0, "Re:", 0, 3)) {
            subject = "Re: " + subject;
        }
        MessageCompose.actionReply(this, mAccount, to, subject);
    }

    private void delete() {
        final String folder = mReference.folderName;
        final String uid = mReference.uid;
        mController.execute(() -> {
            try {
                mController.deleteMessage(mAccount, folder, uid);
                mController.post(this::finish);
            } catch (final MessagingException e) {
                mController.post(() -> ToastHelper.showErrorToast(MessageView.this, e.getMessage()));
            }
        });
    }

    private void addSenderToContacts() {
        if (mMessage != null && mMessage.getFrom().length > 0) {
            ContactsHelper.getInstance(this).showOrCreateContact(mMessage.getFrom()[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ADD_CONTACT, 0, R.string.message_view_add_contact_action);
        menu.add(0, MENU_COPY_ADDRESS, 1, R.string.message_view_copy_address_action);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mMessage == null || mMessage.getFrom().length == 0) {
            return super.onOptionsItemSelected(item);
        }
        Address sender = mMessage.getFrom()[0];
        switch (item.getItemId()) {
            case MENU_ADD_CONTACT:
                ContactsHelper.getInstance(this).showOrCreateContact(sender);
                return true;
            case MENU_COPY_ADDRESS:
                ClipboardHelper.getInstance(this).copyText(sender.toString(), sender.getAddress());
                ToastHelper.showToast(this, getString(R.string.message_view_address_copied));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
