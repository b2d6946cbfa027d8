package com.melletix.k9.store.mime;

import com.melletix.k9.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The decoded data of a non-text part, such as an attachment, held in memory.
 */
public class BinaryMemoryBody implements Body {

    private final byte[] mData;

    public BinaryMemoryBody(byte[] data) {
        this.mData = data;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mData);
    }
}
