package com.melletix.k9.listener;

import com.melletix.k9.mail.Message;

/**
 * Told about each message while a folder retrieves several.
 */
public interface MessageRetrievalListener {

    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(Message message, int number, int ofTotal);
}
