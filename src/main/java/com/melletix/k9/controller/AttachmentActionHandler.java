package com.melletix.k9.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.TransportUriCodec;
import com.melletix.k9.store.FetchProfile;
import com.melletix.k9.store.Folder;
import com.melletix.k9.store.Store;
import com.melletix.k9.store.ews.ExchangeEwsStore;
import com.melletix.k9.store.ews.LocalStore;
import com.melletix.k9.store.ews.Part;
import com.melletix.k9.store.mime.MimeMessage;
import com.melletix.k9.view.AttachmentView;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.velbevan.db.service.dao.K9AccountDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The mail controller: checks server settings, brings the folder list and the messages of a
 * folder from the server into the local store, loads message content and attachments, sets
 * flags, deletes and sends. The methods work on the calling thread; screens hand them to
 * {@link #execute(Runnable)}, which runs them one after the other off the main thread.
 */
public class AttachmentActionHandler {

    /** Actions of {@link #loadAttachment}: the first element of its tag. */
    public static final int ACTION_VIEW = 0;
    public static final int ACTION_SAVE_LOCAL = 1;
    public static final int ACTION_SAVE_CLOUD = 2;

    private static AttachmentActionHandler instance;

    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "k9-controller");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AttachmentActionHandler(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized AttachmentActionHandler getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new AttachmentActionHandler(context);
        }
        return instance;
    }

    /** Runs the operation on the controller's thread, after the ones handed in before it. */
    public void execute(Runnable operation) {
        mExecutor.execute(operation);
    }

    /**
     * Logs in to the server of the direction. The store reports every failed login the same way,
     * so a failure here is reported as refused credentials.
     */
    public void checkSettings(Context context, Account account, CheckDirection direction) throws MessagingException {
        if (direction == CheckDirection.OUTGOING) {
            // Exchange sends through the EWS service of the store; the transport must name it.
            ServerSettings transport = TransportUriCodec.decode(account.getTransportUri());
            if (!"ExchangeEws".equals(transport.type)) {
                throw new MessagingException("Unsupported transport " + transport.type);
            }
        }
        Store store = account.getStore();
        try {
            store.checkSettings();
        } catch (AuthenticationFailedException e) {
            throw e;
        } catch (MessagingException e) {
            throw new AuthenticationFailedException(e.getMessage(), e);
        }
    }

    /**
     * With refreshRemote, asks the server for its folders (the store also learns the special
     * folders' names) and keeps the new ones in the local store.
     */
    public void updateFolders(Account account, boolean refreshRemote, MessagingListener listener) throws MessagingException {
        LocalStore localStore = LocalStore.getInstance(account, mContext);
        if (refreshRemote) {
            List<String> names = new ArrayList<>();
            for (Folder folder : account.getStore().listFolders(false)) {
                names.add(folder.getName());
            }
            localStore.addFolders(names);
            account.save(Preferences.getPreferences(mContext));
        }
        if (listener != null) {
            listener.foldersChanged(account);
        }
    }

    /**
     * Brings the folder's messages (envelope and flags) into the local store and drops the local
     * ones the server no longer has. For the inbox it also updates the account's unread state in
     * the app, tells the app about new mail, and copies the calendar when the account syncs it.
     */
    public void synchronizeFolders(Account account, String folderName, MessagingListener listener,
            Folder providedRemoteFolder) throws MessagingException {
        LocalStore localStore = LocalStore.getInstance(account, mContext);
        Folder remoteFolder = providedRemoteFolder != null ? providedRemoteFolder : account.getStore().getFolder(folderName);
        int newMessages = 0;
        try {
            remoteFolder.open(Folder.OPEN_MODE_RW);
            int count = remoteFolder.getMessageCount();
            Message[] messages = count > 0 ? remoteFolder.getMessages(1, count, null, null) : new Message[0];
            FetchProfile fetchProfile = new FetchProfile();
            fetchProfile.add(FetchProfile.Item.FLAGS);
            fetchProfile.add(FetchProfile.Item.ENVELOPE);
            remoteFolder.fetchMessages(messages, fetchProfile, null);
            Set<String> uids = new HashSet<>();
            for (Message message : messages) {
                uids.add(message.getUid());
                if (localStore.saveMessageEnvelope(folderName, message) && !message.isSet(Flag.SEEN)) {
                    newMessages++;
                }
            }
            localStore.removeMessagesNotIn(folderName, uids);
            localStore.setLastUpdated(folderName, System.currentTimeMillis());
        } catch (MessagingException e) {
            if (listener != null) {
                listener.synchronizeFailed(account, folderName, e.getMessage());
            }
            throw e;
        } finally {
            remoteFolder.close();
        }
        if (folderName.equalsIgnoreCase(account.getInboxFolderName())) {
            updateUnreadState(account, localStore, newMessages);
            if (account.useCompression("SYNC_CAL")) {
                syncCalendar(account);
            }
        }
        if (listener != null) {
            listener.synchronizeFinished(account, folderName, newMessages);
        }
    }

    /**
     * The app keeps, per account, the number of unread inbox messages and the newest unread one;
     * it is told when new mail came.
     */
    private void updateUnreadState(Account account, LocalStore localStore, int newMessages) {
        try {
            K9Account row = K9AccountDao.getInstance().getAccount(account.getUuid());
            if (row != null) {
                String inbox = account.getInboxFolderName();
                row.unread = localStore.getUnreadCount(inbox);
                row.latestemailid = null;
                for (LocalStore.LocalMessage message : localStore.getMessages(inbox)) {
                    if (!message.isSet(Flag.SEEN)) {
                        row.latestemailid = message.getUid();
                        break;
                    }
                }
                K9AccountDao.getInstance().insertAccount(row);
            }
        } catch (RuntimeException e) {
            Log.e("k9", "Unable to record the unread mail of " + account.getUuid(), e);
        }
        if (newMessages > 0 && Accounts.contactsProvider != null) {
            Accounts.contactsProvider.onNewMail(account.getUuid());
        }
    }

    /**
     * Copies the account's calendar window from the server to the device calendar, through the
     * app.
     */
    public void syncCalendar(Account account) throws MessagingException {
        Store store = account.getStore();
        if (!(store instanceof ExchangeEwsStore) || Accounts.contactsProvider == null) {
            return;
        }
        List<b.a.a.a.c.e.b.f> events = ((ExchangeEwsStore) store).fetchCalendarItems();
        if (events != null) {
            Accounts.contactsProvider.syncCalendar(account.getUuid(), account.getEmail(), events);
        }
    }

    /**
     * Makes sure the local store has the message's content (text and attachments), fetching the
     * whole message from the server when it has not been read yet. Returns the stored message.
     */
    public LocalStore.LocalMessage loadMessageForView(Account account, String folderName, String uid) throws MessagingException {
        LocalStore localStore = LocalStore.getInstance(account, mContext);
        LocalStore.LocalMessage message = localStore.getMessage(folderName, uid);
        if (message != null && message.isDownloadedFull()) {
            return message;
        }
        Folder remoteFolder = account.getStore().getFolder(folderName);
        try {
            remoteFolder.open(Folder.OPEN_MODE_RW);
            Message remoteMessage = remoteFolder.getMessage(uid);
            remoteFolder.fetchPart(remoteMessage, null, null);
            if (remoteMessage.getBody() == null) {
                throw new MessagingException("Unable to load message " + uid);
            }
            localStore.storeMessageContent(folderName, uid, remoteMessage);
        } finally {
            remoteFolder.close();
        }
        return localStore.getMessage(folderName, uid);
    }

    /** Sets the flag on the server and in the local store. */
    public void setFlag(Account account, String folderName, String uid, Flag flag, boolean value) throws MessagingException {
        Folder remoteFolder = account.getStore().getFolder(folderName);
        remoteFolder.setFlags(new Message[]{remoteFolder.getMessage(uid)}, new Flag[]{flag}, value);
        LocalStore.getInstance(account, mContext).setFlag(folderName, uid, flag, value);
        if (flag == Flag.SEEN && folderName.equalsIgnoreCase(account.getInboxFolderName())) {
            updateUnreadState(account, LocalStore.getInstance(account, mContext), 0);
        }
    }

    /**
     * Deletes the message: on the server it moves to the deleted items (or, already there, is
     * removed); locally it leaves the folder.
     */
    public void deleteMessage(Account account, String folderName, String uid) throws MessagingException {
        Folder remoteFolder = account.getStore().getFolder(folderName);
        remoteFolder.getMessage(uid).delete(account.getTrashFolderName());
        LocalStore localStore = LocalStore.getInstance(account, mContext);
        LocalStore.LocalMessage message = localStore.getMessage(folderName, uid);
        if (message != null) {
            localStore.deleteMessage(message);
        }
    }

    /**
     * Sends a message kept as a draft in the local store (see LocalStore.saveDraft); once it went
     * out the local draft is removed. The recipients are kept as the app's mail contacts.
     */
    public void sendMessage(Account account, MimeMessage message, LocalStore.LocalMessage draft) throws MessagingException {
        account.getStore().sendMessages(new Message[]{message});
        LocalStore.getInstance(account, mContext).deleteMessage(draft);
        List<Address> recipients = new ArrayList<>();
        for (Message.RecipientType type : Message.RecipientType.values()) {
            for (Address address : message.getRecipients(type)) {
                recipients.add(address);
            }
        }
        com.melletix.k9.contacts.ContactsHelper.getInstance(mContext).saveContacts(recipients.toArray(new Address[0]));
    }

    /**
     * Makes sure the attachment's file is stored (fetching its message again when it is not), then
     * on the main thread does the tag's action on the tag's view: view (open), save to local
     * storage, or save to the cloud disk. The content listener is told afterwards. When the fetch
     * fails, the view shows its save error instead and nothing else is done.
     */
    public void loadAttachment(final Account account, final Message message, final Part.PartBody attachment,
            final Object[] tag, final ContentListener listener) {
        execute(() -> {
            LocalStore localStore = LocalStore.getInstance(account, mContext);
            boolean stored = localStore.getAttachmentFile(attachment.getAttachmentId()).exists();
            if (!stored && message instanceof LocalStore.LocalMessage) {
                LocalStore.LocalMessage local = (LocalStore.LocalMessage) message;
                try {
                    Folder remoteFolder = account.getStore().getFolder(local.getFolderName());
                    Message remoteMessage = remoteFolder.getMessage(local.getUid());
                    remoteFolder.fetchPart(remoteMessage, null, null);
                    localStore.storeMessageContent(local.getFolderName(), local.getUid(), remoteMessage);
                } catch (MessagingException e) {
                    Log.e("k9", "Unable to load the attachment", e);
                    mMainHandler.post(((AttachmentView) tag[1])::showSaveError);
                    return;
                }
            }
            final AttachmentView view = (AttachmentView) tag[1];
            final int action = (Integer) tag[0];
            mMainHandler.post(() -> {
                if (action == ACTION_VIEW) {
                    view.openAttachment();
                } else if (action == ACTION_SAVE_LOCAL) {
                    view.saveToDefaultDirectory();
                } else if (action == ACTION_SAVE_CLOUD) {
                    view.saveToDropbox();
                }
                if (listener != null) {
                    listener.onContentChanged();
                }
            });
        });
    }

    /** Hands a result to the main thread. */
    public void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
