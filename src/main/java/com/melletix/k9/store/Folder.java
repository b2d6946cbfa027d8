/*
 * Declares the operations a store's folder must offer, from opening and counting to fetching,
 * copying, moving, flagging and deleting messages. The base class keeps only the owning account,
 * and each subclass decides how these calls reach its data. Methods that declare
 * MessagingException report failures through it.
 */
package com.melletix.k9.store;

import com.melletix.k9.Account;
import com.melletix.k9.listener.MessageRetrievalListener;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.ews.Part;

import java.util.Date;
import java.util.Map;

/**
 * A folder of a store and the operations on its messages.
 */
public abstract class Folder {

    /**
     * The only open mode this class defines; open takes an int mode and getMode reports one.
     */
    public static final int OPEN_MODE_RW = 0;

    /**
     * Passed to create to say whether the new folder holds subfolders or messages.
     */
    public enum FolderType {
        HOLDS_FOLDERS,
        HOLDS_MESSAGES
    }

    /**
     * Set once by the constructor and never replaced.
     */
    protected final Account mAccount;

    protected Folder(Account account) {
        this.mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public abstract String getName();

    public abstract void open(int mode) throws MessagingException;

    public abstract void close();

    public abstract int getMode();

    /**
     * Returns a boolean that tells the caller whether the folder was created.
     */
    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract boolean exists() throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    public abstract int getUnreadCount() throws MessagingException;

    public abstract int getOffset(String uid) throws MessagingException;

    public abstract int getLastIndex() throws MessagingException;

    public abstract Message getMessage(String uid) throws MessagingException;

    /**
     * The messages start..end, counted from the newest (1 = newest).
     */
    public abstract Message[] getMessages(int start, int end, Date earliestDate,
            MessageRetrievalListener listener) throws MessagingException;

    /**
     * Unlike the ranged overload, takes no start, end or date bounds.
     */
    public abstract Message[] getMessages(MessageRetrievalListener listener) throws MessagingException;

    /**
     * Selects messages by their uids rather than by position.
     */
    public abstract Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException;

    /**
     * The profile lists which items (such as flags or envelope) to load into messages already
     * obtained.
     */
    public abstract void fetchMessages(Message[] messages, FetchProfile fetchProfile,
            MessageRetrievalListener listener) throws MessagingException;

    public abstract void fetchPart(Message message, Part part, MessageRetrievalListener listener)
            throws MessagingException;

    /**
     * Returns a string map for the given messages.
     */
    public abstract Map<String, String> getMessageExtras(Message[] messages) throws MessagingException;

    /**
     * Returns a string-to-string map for the copied messages.
     */
    public abstract Map<String, String> copyMessages(Message[] messages, Folder folder)
            throws MessagingException;

    /**
     * Takes the destination as a folder name, while copyMessages takes a Folder object.
     */
    public abstract void moveMessages(Message[] messages, String destinationFolder)
            throws MessagingException;

    /**
     * The value sets or clears every listed flag on every given message.
     */
    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;

    public abstract void setGlobalFlags(Flag[] flags, boolean value) throws MessagingException;

    public abstract String getUidFromMessageId(Message message) throws MessagingException;

    public abstract void deleteFolder(boolean expunge) throws MessagingException;
}
