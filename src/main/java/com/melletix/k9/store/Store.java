package com.melletix.k9.store;

import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.ews.ExchangeEwsStore;
import com.melletix.k9.store.ews.LocalStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mail server account as the client sees it: its folders, and the sending of messages.
 */
public abstract class Store {

    /** One remote store per store URI, so its connection is shared by all callers. */
    private static final Map<String, Store> sRemoteStores = new HashMap<>();

    protected final Account mAccount;

    protected Store(Account account) {
        this.mAccount = account;
    }

    /**
     * The remote store the account's store URI names. A new URI (changed settings) gets a new
     * store.
     */
    public static synchronized Store getRemoteInstance(Account account) throws MessagingException {
        String uri = account.getStoreUri();
        if (uri == null || !uri.startsWith("exchangeEws")) {
            throw new MessagingException("Unable to locate an applicable Store for " + uri);
        }
        Store store = sRemoteStores.get(uri);
        if (store == null) {
            store = new ExchangeEwsStore(account);
            sRemoteStores.put(uri, store);
        }
        return store;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Makes the account's local store (its database and attachment folder) ready for the folder
     * list and the messages that the sync writes.
     */
    public void prepare() throws MessagingException {
        LocalStore.getInstance(mAccount, K9.context).prepare();
    }

    public abstract Folder getFolder(String name);

    public abstract List<? extends Folder> listFolders(boolean forceListAll) throws MessagingException;

    public abstract void checkSettings() throws MessagingException;

    public abstract void sendMessages(Message[] messages) throws MessagingException;
}
