package com.melletix.k9.activity.misc;

import android.net.Uri;

/**
 * An attachment of a message being written: where its content comes from (uri), its name, type
 * and size, and, once loaded, the local copy it is sent from (filename).
 */
public class Attachment {

    public enum LoadState {
        /** Name, type and size are known; the content has not been copied yet. */
        METADATA,
        /** The content is in the file named by filename. */
        COMPLETE,
        /** The content could not be read. */
        CANCELLED
    }

    public LoadState state = LoadState.METADATA;
    public Uri uri;
    public String name;
    public String contentType;
    public long size;
    public String filename;

    public Attachment(Uri uri, String name, String contentType, long size) {
        this.uri = uri;
        this.name = name;
        this.contentType = contentType;
        this.size = size;
    }
}
