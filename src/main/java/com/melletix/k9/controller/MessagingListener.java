package com.melletix.k9.controller;

import com.melletix.k9.Account;

/**
 * Told about the folder list and folder syncs that the controller runs for a screen.
 */
public interface MessagingListener {

    void foldersChanged(Account account);

    void synchronizeFinished(Account account, String folder, int newMessages);

    void synchronizeFailed(Account account, String folder, String message);
}
