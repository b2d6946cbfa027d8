package com.melletix.k9.store;

import java.util.ArrayList;

/**
 * What a fetch of messages asks the server for.
 */
public class FetchProfile extends ArrayList<FetchProfile.Item> {

    public enum Item {
        /** The flags (seen, draft ...). */
        FLAGS,
        /** Sender, recipients, subject, dates and size. */
        ENVELOPE
    }
}
