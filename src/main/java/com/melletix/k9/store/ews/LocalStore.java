/*
 * Keeps each account's mailbox copy in its own SQLite database, opened lazily through an
 * SQLiteOpenHelper, and stores attachment bytes as files named by their attachments row id.
 * getInstance caches one store per account uuid, and prepare forces the database to be created or
 * upgraded. saveMessageEnvelope writes message rows, storeMessageContent later fills in their
 * content and attachments, and saveDraft stores outgoing messages. The public data methods are
 * synchronized on the store, so one instance runs its database work one call at a time.
 */
package com.melletix.k9.store.ews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.melletix.k9.Account;
import com.melletix.k9.activity.misc.Attachment;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.provider.EimAttachmentProvider;
import com.melletix.k9.store.mime.MimeBodyPart;
import com.melletix.k9.store.mime.MimeMessage;
import com.melletix.k9.store.mime.MimeMultipart;
import com.melletix.k9.store.mime.MimeParts;
import com.melletix.k9.store.mime.MimeUtility;
import com.melletix.k9.store.mime.TextBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The copy of an account's mailbox on the device: its folders, the messages the sync brought
 * (envelope, flags, and once read their content) and their attachment files. One SQLite database
 * per account.
 */
public class LocalStore {

    /** Version 1 kept envelopes only; version 2 adds the message content and the attachments. */
    public static final int DB_VERSION = 2;

    /**
     * Keyed by account uuid. getInstance replaces an entry whose context differs, and delete
     * removes it.
     */
    private static final Map<String, LocalStore> sInstances = new HashMap<>();

    private final Account mAccount;
    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    /**
     * Does not open the database. The file is found from the uuid and the storage provider id, and
     * the helper opens it on first use.
     */
    private LocalStore(Account account, Context context) {
        this.mAccount = account;
        this.mContext = context.getApplicationContext();
        File database = FileManager.getInstance(mContext).getDatabase(account.getUuid(), account.getLocalStorageProviderId());
        // The helper runs onCreate for a new file, or onUpgrade when the file's stored version is
        // below DB_VERSION.
        this.mHelper = new SQLiteOpenHelper(mContext, database.getPath(), null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Names are UNIQUE, so folderId's lookup finds at most one row.
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, last_updated INTEGER)");
                // A uid can appear only once per folder; saveMessageEnvelope's update-then-insert
                // relies on this.
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, subject TEXT, "
                        + "sender_list TEXT, to_list TEXT, cc_list TEXT, bcc_list TEXT, reply_to_list TEXT, "
                        + "date INTEGER, internal_date INTEGER, flags TEXT, size INTEGER, message_id TEXT, "
                        + "html_content TEXT, attachment_count INTEGER DEFAULT 0, downloaded_full INTEGER DEFAULT 0, "
                        + "UNIQUE (folder_id, uid))");
                // A new database gets the same attachments table as an upgraded one, so both
                // schemas end up equal.
                createAttachments(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // From version 1, existing rows get attachment_count 0, downloaded_full 0 and a
                // null html_content, so they count as not fully fetched.
                if (oldVersion < 2) {
                    db.execSQL("ALTER TABLE messages ADD COLUMN html_content TEXT");
                    db.execSQL("ALTER TABLE messages ADD COLUMN attachment_count INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE messages ADD COLUMN downloaded_full INTEGER DEFAULT 0");
                    createAttachments(db);
                }
            }
        };
    }

    /**
     * There is no foreign key, so deleteAttachments removes rows by message_id itself.
     */
    private static void createAttachments(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY, message_id INTEGER, name TEXT, "
                + "mime_type TEXT, size INTEGER, content_type TEXT, content_disposition TEXT, content_id TEXT)");
    }

    /**
     * The cached store keeps the Account object it was built with; a store is rebuilt only when
     * the application context differs.
     */
    public static synchronized LocalStore getInstance(Account account, Context context) {
        LocalStore store = sInstances.get(account.getUuid());
        if (store == null || store.mContext != context.getApplicationContext()) {
            store = new LocalStore(account, context);
            sInstances.put(account.getUuid(), store);
        }
        return store;
    }

    /** Removes the account's database and attachment files. */
    public static synchronized void delete(Account account, Context context) {
        LocalStore store = sInstances.remove(account.getUuid());
        if (store != null) {
            // The helper is closed before its file is deleted, so no open connection remains.
            store.mHelper.close();
        }
        FileManager fileManager = FileManager.getInstance(context);
        context.deleteDatabase(fileManager.getDatabase(account.getUuid(), account.getLocalStorageProviderId()).getPath());
        // getAttachmentDir creates the folder if it is missing; the folder is then emptied and
        // removed. listFiles gives null when the path is not a directory.
        File dir = fileManager.getAttachmentDir(account.getUuid(), account.getLocalStorageProviderId());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only entries directly inside the folder are removed, and a failed delete is not
                // reported.
                file.delete();
            }
        }
        dir.delete();
    }

    /** Creates or upgrades the database and the attachment folder. */
    public void prepare() {
        // Opening for writing is what runs onCreate or onUpgrade; the result is not needed.
        mHelper.getWritableDatabase();
        getAttachmentDir();
    }

    private SQLiteDatabase db() {
        // The helper keeps the database open between calls, so repeated calls reuse one
        // connection.
        return mHelper.getWritableDatabase();
    }

    private File getAttachmentDir() {
        return FileManager.getInstance(mContext).getAttachmentDir(mAccount.getUuid(), mAccount.getLocalStorageProviderId());
    }

    public File getAttachmentFile(long attachmentId) {
        // The file is named by the attachment row id in decimal, so id 42 is the file "42" in the
        // account's attachment folder.
        return new File(getAttachmentDir(), Long.toString(attachmentId));
    }

    // ---- folders ----

    private long folderId(String name, boolean create) {
        Cursor c = db().rawQuery("SELECT id FROM folders WHERE name = ?", new String[]{name});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        // An unknown folder gives -1, which matches no messages row, so queries on it return
        // nothing.
        if (!create) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        // SQLiteDatabase.insert returns the new row id.
        return db().insert("folders", null, values);
    }

    /**
     * Adds the folders that are not kept yet. Folders already kept stay, since the remote store
     * lists each folder only the first time it is asked.
     */
    public synchronized void addFolders(List<String> names) {
        for (String name : names) {
            // A name that is already kept, or repeated in the list, finds its row and adds
            // nothing.
            folderId(name, true);
        }
    }

    public synchronized List<String> getFolderNames() {
        List<String> names = new ArrayList<>();
        // Ordering by id returns folders in the order they were first added.
        Cursor c = db().rawQuery("SELECT name FROM folders ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    public synchronized void setLastUpdated(String folder, long time) {
        ContentValues values = new ContentValues();
        values.put("last_updated", time);
        // The folder row is created if missing, so the timestamp is never dropped.
        db().update("folders", values, "id = ?", new String[]{Long.toString(folderId(folder, true))});
    }

    // ---- messages ----

    private static String flags(Message message) {
        // Joins the flag names with commas, for example SEEN and DRAFT become "SEEN,DRAFT"; no
        // flags give "". LocalMessage splits this string back.
        StringBuilder sb = new StringBuilder();
        for (Flag flag : message.getFlags()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(flag.name());
        }
        return sb.toString();
    }

    /**
     * Stores the envelope and flags of a message of the folder, keeping any content already
     * stored. Returns true when the message was not there before.
     */
    public synchronized boolean saveMessageEnvelope(String folder, Message message) throws MessagingException {
        long folderId = folderId(folder, true);
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        values.put("uid", message.getUid());
        values.put("subject", message.getSubject());
        values.put("sender_list", Address.toString(message.getFrom()));
        values.put("to_list", Address.toString(message.getRecipients(Message.RecipientType.TO)));
        values.put("cc_list", Address.toString(message.getRecipients(Message.RecipientType.CC)));
        values.put("bcc_list", Address.toString(message.getRecipients(Message.RecipientType.BCC)));
        values.put("reply_to_list", message.getReplyTo());
        Date internal = message.getInternalDate();
        Date sent = message.getSentDate();
        // 0 stands for a missing internal date.
        values.put("internal_date", internal == null ? 0 : internal.getTime());
        // Uses the sent date, else the internal date, else the time of saving; for example no sent
        // date and internal 1000 store 1000.
        values.put("date", sent != null ? sent.getTime() : internal == null ? System.currentTimeMillis() : internal.getTime());
        values.put("flags", flags(message));
        values.put("size", message.getSize());
        values.put("message_id", message.getMessageId());
        // The values hold no content columns, so updating an existing row keeps html_content,
        // attachment_count and downloaded_full. Insert happens only when no row matched.
        int updated = db().update("messages", values, "folder_id = ? AND uid = ?",
                new String[]{Long.toString(folderId), message.getUid()});
        if (updated == 0) {
            db().insert("messages", null, values);
            return true;
        }
        return false;
    }

    /** Removes the folder's messages whose uid is not in the set. */
    public synchronized void removeMessagesNotIn(String folder, Set<String> uids) {
        // An empty set removes every message of the folder, and each deletion also removes its
        // attachment files.
        for (LocalMessage message : getMessages(folder)) {
            if (!uids.contains(message.getUid())) {
                deleteMessage(message);
            }
        }
    }

    /** The folder's messages, newest first. */
    public synchronized List<LocalMessage> getMessages(String folder) {
        // Messages with the same date come newest-inserted first. An unknown folder gives an empty
        // list.
        return queryMessages("folder_id = ? ORDER BY date DESC, id DESC", Long.toString(folderId(folder, false)), folder);
    }

    public synchronized LocalMessage getMessage(String folder, String uid) {
        // An unknown folder or uid gives null.
        List<LocalMessage> messages = queryMessages("folder_id = ? AND uid = ?", Long.toString(folderId(folder, false)), folder, uid);
        return messages.isEmpty() ? null : messages.get(0);
    }

    private List<LocalMessage> queryMessages(String where, String folderId, String folder, String... more) {
        // The folder id is always the first bound argument, and the extra values follow in order.
        String[] args = new String[1 + more.length];
        args[0] = folderId;
        System.arraycopy(more, 0, args, 1, more.length);
        List<LocalMessage> messages = new ArrayList<>();
        // The column order here must match the indexes LocalMessage's constructor reads.
        Cursor c = db().rawQuery("SELECT id, uid, subject, sender_list, to_list, cc_list, bcc_list, reply_to_list, "
                + "date, internal_date, flags, size, message_id, html_content, attachment_count, downloaded_full "
                + "FROM messages WHERE " + where, args);
        try {
            while (c.moveToNext()) {
                messages.add(new LocalMessage(c, folder));
            }
        } finally {
            c.close();
        }
        return messages;
    }

    public synchronized int getUnreadCount(String folder) {
        int unread = 0;
        // Loads every message of the folder and counts in memory those without SEEN.
        for (LocalMessage message : getMessages(folder)) {
            if (!message.isSet(Flag.SEEN)) {
                unread++;
            }
        }
        return unread;
    }

    public synchronized void setFlag(String folder, String uid, Flag flag, boolean set) throws MessagingException {
        LocalMessage message = getMessage(folder, uid);
        // An unknown message is ignored without error.
        if (message == null) {
            return;
        }
        // Changes the loaded copy's flags, then rewrites the whole flag string from them.
        message.setFlag(flag, set);
        ContentValues values = new ContentValues();
        values.put("flags", flags(message));
        db().update("messages", values, "id = ?", new String[]{Long.toString(message.getId())});
    }

    /** Removes the message with its attachment rows and files. */
    public synchronized void deleteMessage(LocalMessage message) {
        // The attachment rows are needed to find their files, so they are removed first, then the
        // message row.
        deleteAttachments(message.getId());
        db().delete("messages", "id = ?", new String[]{Long.toString(message.getId())});
    }

    private void deleteAttachments(long messageId) {
        for (LocalAttachmentBody attachment : getAttachments(messageId)) {
            getAttachmentFile(attachment.getAttachmentId()).delete();
        }
        db().delete("attachments", "message_id = ?", new String[]{Long.toString(messageId)});
    }

    /**
     * Stores the content of a fully fetched message: the text of its first text part (HTML kept
     * as is, plain text escaped) and its attachments, each as a file of the attachment folder.
     */
    public synchronized void storeMessageContent(String folder, String uid, Message message) throws MessagingException {
        LocalMessage local = getMessage(folder, uid);
        // A message not stored yet gets its envelope row first, so it has an id for its attachment
        // rows.
        if (local == null) {
            saveMessageEnvelope(folder, message);
            local = getMessage(folder, uid);
        }
        // Read before the transaction. Their rows are deleted inside it and their files only after
        // it commits.
        List<LocalAttachmentBody> oldAttachments = getAttachments(local.getId());
        SQLiteDatabase db = db();
        // New attachment rows, removal of the old ones and the message update commit together or
        // not at all.
        db.beginTransaction();
        try {
            String html = null;
            int attachments = 0;
            for (Part part : MimeParts.collectParts(message)) {
                if (MimeParts.isAttachment(part)) {
                    String contentType = part.getContentType();
                    // The file name comes from Content-Type's name parameter, else from the
                    // disposition's filename.
                    String name = MimeUtility.getHeaderParameter(contentType, "name");
                    if (name == null) {
                        name = MimeUtility.getHeaderParameter(part.getDisposition(), "filename");
                    }
                    String[] contentId = part.getHeader("Content-ID");
                    // The row is inserted before copying because the file is named after the new
                    // row id.
                    long id = insertAttachment(local.getId(), MimeUtility.decodeHeader(name), part.getMimeType(),
                            contentType, part.getDisposition(), contentId == null ? null : contentId[0]);
                    // The size is the count of bytes copied; reads of 8192, 8192 and 100 bytes
                    // give 16484.
                    long size = copy(part.getBody().getInputStream(), getAttachmentFile(id));
                    ContentValues sizeValue = new ContentValues();
                    sizeValue.put("size", size);
                    db.update("attachments", sizeValue, "id = ?", new String[]{Long.toString(id)});
                    attachments++;
                } else if (html == null && part.getBody() instanceof TextBody) {
                    String text = ((TextBody) part.getBody()).getText();
                    // Plain text is escaped and its line breaks become <br>, so "a<b\nc" becomes
                    // "a&lt;b<br>c".
                    html = "text/html".equals(part.getMimeType()) ? text : android.text.TextUtils.htmlEncode(text).replace("\n", "<br>");
                }
            }
            for (LocalAttachmentBody old : oldAttachments) {
                db.delete("attachments", "id = ?", new String[]{Long.toString(old.getAttachmentId())});
            }
            ContentValues values = new ContentValues();
            // "" when no text part was found, so getHtml returns "" rather than null after a full
            // fetch.
            values.put("html_content", html == null ? "" : html);
            values.put("attachment_count", attachments);
            values.put("downloaded_full", 1);
            db.update("messages", values, "id = ?", new String[]{Long.toString(local.getId())});
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // The transaction was not marked successful, so endTransaction rolls it back, and the
            // old attachment files below are not deleted.
            throw new MessagingException("Unable to store the message content", e);
        } finally {
            db.endTransaction();
        }
        // Runs only when the method finishes normally, so the old files go only once the new rows
        // are committed.
        for (LocalAttachmentBody old : oldAttachments) {
            getAttachmentFile(old.getAttachmentId()).delete();
        }
    }

    private long insertAttachment(long messageId, String name, String mimeType, String contentType,
            String disposition, String contentId) {
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        values.put("name", name);
        values.put("mime_type", mimeType);
        values.put("content_type", contentType);
        values.put("content_disposition", disposition);
        values.put("content_id", contentId);
        // Size 0 until the file is written; callers then update it.
        values.put("size", 0);
        return db().insert("attachments", null, values);
    }

    /**
     * Closes both streams even when a read or write fails, and returns the number of bytes
     * written.
     */
    private static long copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        long total = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
        } finally {
            out.close();
            in.close();
        }
        return total;
    }

    /**
     * Keeps a message being sent in the drafts folder: its text and a copy of each attachment
     * file. The message's body becomes a multipart of its text and the stored attachments, the
     * form the store sends.
     */
    public synchronized LocalMessage saveDraft(MimeMessage message, String html, List<Attachment> attachments)
            throws MessagingException {
        String folder = mAccount.getDraftsFolderName();
        // Each call makes a new uid, so every saved draft is its own row rather than an update of
        // an earlier one.
        message.setUid("local-" + UUID.randomUUID());
        message.setInternalDate(new Date());
        // The flags are set before the envelope is saved, so the stored flags include them and the
        // draft is not counted as unread.
        message.setFlag(Flag.DRAFT, true);
        message.setFlag(Flag.SEEN, true);
        saveMessageEnvelope(folder, message);
        LocalMessage local = getMessage(folder, message.getUid());
        MimeMultipart multipart = new MimeMultipart();
        // The text part comes first, then one part per attachment in list order.
        multipart.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html; charset=utf-8"));
        try {
            for (Attachment attachment : attachments) {
                // For type "image/png", name "a.png" and size 10 this gives image/png;
                // name="a.png" and attachment; filename="a.png"; size=10.
                String contentType = attachment.contentType + "; name=\"" + attachment.name + "\"";
                String disposition = "attachment; filename=\"" + attachment.name + "\"; size=" + attachment.size;
                long id = insertAttachment(local.getId(), attachment.name, attachment.contentType, contentType, disposition, null);
                copy(new FileInputStream(attachment.filename), getAttachmentFile(id));
                ContentValues sizeValue = new ContentValues();
                // Records the size the Attachment reports, not the count returned by copy.
                sizeValue.put("size", attachment.size);
                db().update("attachments", sizeValue, "id = ?", new String[]{Long.toString(id)});
                // The part reads from the stored copy, so the outgoing message uses the file kept
                // in the attachment folder.
                multipart.addBodyPart(new LocalAttachmentBodyPart(getAttachment(id)));
            }
        } catch (IOException e) {
            // Removes the draft row and the attachments already stored before the error.
            deleteMessage(local);
            throw new MessagingException("Unable to store the attachments", e);
        }
        // The body is replaced only after every attachment was copied.
        message.setBody(multipart);
        ContentValues values = new ContentValues();
        values.put("html_content", html);
        values.put("attachment_count", attachments.size());
        values.put("downloaded_full", 1);
        db().update("messages", values, "id = ?", new String[]{Long.toString(local.getId())});
        // Read again because the earlier LocalMessage was loaded before the content columns were
        // set.
        return getMessage(folder, message.getUid());
    }

    // ---- attachments ----

    public synchronized List<LocalAttachmentBody> getAttachments(long messageId) {
        // Ordered by id, which is the order the attachments were stored.
        return queryAttachments("message_id = ?", Long.toString(messageId));
    }

    public synchronized LocalAttachmentBody getAttachment(long attachmentId) {
        List<LocalAttachmentBody> attachments = queryAttachments("id = ?", Long.toString(attachmentId));
        return attachments.isEmpty() ? null : attachments.get(0);
    }

    /**
     * The where clause is joined into the SQL text, and its single placeholder is bound to arg.
     */
    private List<LocalAttachmentBody> queryAttachments(String where, String arg) {
        List<LocalAttachmentBody> attachments = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT id, name, mime_type, size, content_type, content_disposition, content_id "
                + "FROM attachments WHERE " + where + " ORDER BY id", new String[]{arg});
        try {
            while (c.moveToNext()) {
                // The column order matches the constructor's parameters.
                attachments.add(new LocalAttachmentBody(this, c.getLong(0), c.getString(1), c.getString(2),
                        c.getLong(3), c.getString(4), c.getString(5), c.getString(6)));
            }
        } finally {
            c.close();
        }
        return attachments;
    }

    /** Name, size and type of an attachment by its id (the message part key of its URI). */
    public synchronized AttachmentInfo getAttachmentInfo(String attachmentId) throws MessagingException {
        LocalAttachmentBody attachment;
        try {
            // A non-numeric id is treated like an unknown one and ends in the same
            // MessagingException.
            attachment = getAttachment(Long.parseLong(attachmentId));
        } catch (NumberFormatException e) {
            attachment = null;
        }
        if (attachment == null) {
            throw new MessagingException("No attachment " + attachmentId);
        }
        AttachmentInfo info = new AttachmentInfo();
        info.name = attachment.name;
        info.size = attachment.size;
        info.type = attachment.mimeType;
        return info;
    }

    /**
     * Plain holder whose fields are set from a stored attachment.
     */
    public static class AttachmentInfo {
        public String name;
        public long size;
        public String type;
    }

    /**
     * A message as the local store keeps it.
     */
    public static class LocalMessage extends MimeMessage {
        private final long mId;
        private final String mFolderName;
        private final String mHtml;
        private final int mAttachmentCount;
        private final boolean mDownloadedFull;
        private final long mDate;

        /**
         * Reads the columns by index in the order queryMessages selects them.
         */
        LocalMessage(Cursor c, String folderName) {
            mId = c.getLong(0);
            mUid = c.getString(1);
            mFolderName = folderName;
            mHeader.setHeader("Subject", c.getString(2));
            mHeader.setHeader("From", c.getString(3));
            mHeader.setHeader("To", c.getString(4));
            mHeader.setHeader("CC", c.getString(5));
            mHeader.setHeader("BCC", c.getString(6));
            mHeader.setHeader("Reply-To", c.getString(7));
            mDate = c.getLong(8);
            // A stored 0 becomes the epoch date, not null.
            mInternalDate = new Date(c.getLong(9));
            String flags = c.getString(10);
            if (flags != null) {
                // Empty pieces (the "" of no flags) are skipped; a name that is not a Flag makes
                // valueOf throw IllegalArgumentException.
                for (String flag : flags.split(",")) {
                    if (!flag.isEmpty()) {
                        getFlags().add(Flag.valueOf(flag));
                    }
                }
            }
            mSize = c.getInt(11);
            mHeader.setHeader("Message-ID", c.getString(12));
            mHtml = c.getString(13);
            mAttachmentCount = c.getInt(14);
            mDownloadedFull = c.getInt(15) != 0;
        }

        public long getId() {
            return mId;
        }

        public String getFolderName() {
            return mFolderName;
        }

        @Override
        public Date getSentDate() {
            // Returns the stored date column, which saveMessageEnvelope filled from the sent date,
            // the internal date or the save time.
            return new Date(mDate);
        }

        /** The message text as HTML; null until the content has been fetched. */
        public String getHtml() {
            // Null while downloaded_full is 0, even if html_content holds text.
            return mDownloadedFull ? mHtml : null;
        }

        public boolean isDownloadedFull() {
            return mDownloadedFull;
        }

        @Override
        public boolean hasAttachments() {
            // Uses the count stored with the content, so a message not fully fetched reports none.
            return mAttachmentCount > 0;
        }
    }

    /**
     * A stored attachment: its headers and its file. Read through the attachment provider.
     */
    public static class LocalAttachmentBody implements Part.PartBody {
        private final LocalStore mStore;
        private final long mId;
        /**
         * name, mimeType and size are package-visible so getAttachmentInfo can read them directly.
         */
        final String name;
        final String mimeType;
        final long size;
        private final String mContentType;
        private final String mDisposition;
        private final String mContentId;

        LocalAttachmentBody(LocalStore store, long id, String name, String mimeType, long size,
                String contentType, String disposition, String contentId) {
            this.mStore = store;
            this.mId = id;
            this.name = name;
            this.mimeType = mimeType;
            this.size = size;
            this.mContentType = contentType;
            this.mDisposition = disposition;
            this.mContentId = contentId;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public Uri getContentUri() {
            // The URI is built from the store's account and the attachment row id.
            return EimAttachmentProvider.getAttachmentUri(mStore.mAccount, mId);
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            try {
                // Each call opens a new stream that the caller must close; a missing file becomes
                // a MessagingException.
                return new FileInputStream(mStore.getAttachmentFile(mId));
            } catch (FileNotFoundException e) {
                throw new MessagingException("Attachment " + mId + " is not stored", e);
            }
        }

        @Override
        public String getContentType() {
            // Falls back to the bare MIME type when no full Content-Type was stored.
            return mContentType == null ? mimeType : mContentType;
        }

        @Override
        public String getDisposition() {
            return mDisposition;
        }

        @Override
        public String getHeader(String headerName) {
            // Header names match regardless of case, and only these three headers are known; any
            // other name gives null.
            if ("Content-ID".equalsIgnoreCase(headerName)) {
                return mContentId;
            }
            if ("Content-Type".equalsIgnoreCase(headerName)) {
                return getContentType();
            }
            if ("Content-Disposition".equalsIgnoreCase(headerName)) {
                return mDisposition;
            }
            return null;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public long getAttachmentId() {
            return mId;
        }
    }

    /**
     * The part of an outgoing message that carries a stored attachment.
     */
    public static class LocalAttachmentBodyPart extends MimeBodyPart {
        private final long mAttachmentId;

        public LocalAttachmentBodyPart(LocalAttachmentBody body) {
            super(body, body.getContentType());
            this.mAttachmentId = body.getAttachmentId();
            // The Content-Disposition header is added only when a disposition was stored.
            if (body.getDisposition() != null) {
                setHeader("Content-Disposition", body.getDisposition());
            }
        }

        public long getAttachmentId() {
            return mAttachmentId;
        }
    }
}
