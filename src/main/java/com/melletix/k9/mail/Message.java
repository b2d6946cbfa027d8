/*
 * Base of every message: it keeps the uid, owning folder, internal date and an in-memory flag set,
 * while subclasses supply headers, recipients and size. Flag changes here touch only that set.
 * delete asks the owning folder to move the message to the named trash folder.
 */
package com.melletix.k9.mail;

import com.melletix.k9.store.Folder;
import com.melletix.k9.store.ews.Part;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A mail message: its uid in a folder, its flags and its content.
 */
public abstract class Message implements Part {

    /**
     * The controller walks all three types to gather every recipient of a sent message.
     */
    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;

    protected Folder mFolder;

    protected Date mInternalDate;

    /**
     * getFlags hands out this set itself, so changes made through it show up in isSet.
     */
    private final Set<Flag> mFlags = new HashSet<>();

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        this.mInternalDate = internalDate;
    }

    public Set<Flag> getFlags() {
        return mFlags;
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    /**
     * Moves the message to the trash folder of its folder's store.
     */
    public void delete(String trashFolderName) throws MessagingException {
        // Uses mFolder, which must have been set beforehand; what the move means on the server is
        // up to the folder.
        mFolder.moveMessages(new Message[]{this}, trashFolderName);
    }

    public abstract String getSubject();

    public abstract void setSubject(String subject) throws MessagingException;

    public abstract Date getSentDate();

    public abstract Address[] getFrom();

    public abstract void setFrom(Address from) throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract void setRecipients(RecipientType type, Address[] addresses) throws MessagingException;

    public abstract String getReplyTo();

    public abstract void setReplyTo(String replyTo) throws MessagingException;

    public abstract String getMessageId() throws MessagingException;

    public abstract void setHeader(String name, String value) throws MessagingException;

    public abstract boolean hasAttachments();

    public abstract int getSize();
}
