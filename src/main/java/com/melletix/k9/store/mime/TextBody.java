/*
 * Holds decoded body text in memory and serves it as a UTF-8 byte stream.
 */
package com.melletix.k9.store.mime;

import com.melletix.k9.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A decoded text body (plain text or HTML).
 */
public class TextBody implements Body {

    private final String mText;

    public TextBody(String text) {
        // A null argument becomes the empty string, so getText and getInputStream never see null.
        this.mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public InputStream getInputStream() {
        // Each call encodes afresh and returns a new stream, so the body can be read more than
        // once.
        return new ByteArrayInputStream(mText.getBytes(StandardCharsets.UTF_8));
    }
}
