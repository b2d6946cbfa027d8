/*
 * Keeps a message as one MimeHeader list plus any Body. parse fills both from raw MIME text
 * through MimeParser, and the getters read single headers back, decoding encoded words for the
 * subject, addresses and Reply-To. Setting a multipart body also rewrites Content-Type, so the
 * header names the multipart's boundary. hasAttachments walks the leaf parts with MimeParts.
 */
package com.melletix.k9.store.mime;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.store.ews.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message kept as MIME: its headers (subject, addresses, date ...) and its body.
 */
public class MimeMessage extends Message {

    /**
     * Dates are read and written in this layout with Locale.US, so day and month names are English
     * whatever the device locale.
     */
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    protected final MimeHeader mHeader = new MimeHeader();
    protected Body mBody;
    protected int mSize;

    public MimeMessage() {
    }

    /**
     * Replaces headers and body with the ones read from the MIME text. Uid, flags, size and the
     * internal date stay.
     */
    public void parse(InputStream in) throws IOException, MessagingException {
        // The whole stream is read into memory first, because the parser works on byte offsets
        // within one array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        byte[] raw = out.toByteArray();
        // Clearing first keeps headers from an earlier parse from mixing with the new ones.
        mHeader.clear();
        int bodyStart = MimeParser.parseHeaders(raw, 0, raw.length, mHeader);
        mBody = MimeParser.parseBody(mHeader, raw, bodyStart, raw.length);
    }

    @Override
    public String getSubject() {
        return MimeUtility.decodeHeader(mHeader.getFirstHeader("Subject"));
    }

    @Override
    public void setSubject(String subject) {
        mHeader.setHeader("Subject", subject);
    }

    @Override
    public Date getSentDate() {
        String date = mHeader.getFirstHeader("Date");
        if (date == null) {
            return null;
        }
        try {
            // A missing header, or a value whose start does not match the layout, gives null
            // instead of an exception.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public void setSentDate(Date sentDate) {
        mHeader.setHeader("Date", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(sentDate));
    }

    @Override
    public Address[] getFrom() {
        return Address.parse(MimeUtility.decodeHeader(mHeader.getFirstHeader("From")));
    }

    @Override
    public void setFrom(Address from) {
        mHeader.setHeader("From", from == null ? null : from.toString());
    }

    /**
     * CC and BCC map to their own headers, and every other type maps to To.
     */
    private static String headerName(RecipientType type) {
        switch (type) {
            case CC:
                return "CC";
            case BCC:
                return "BCC";
            default:
                return "To";
        }
    }

    @Override
    public Address[] getRecipients(RecipientType type) throws MessagingException {
        return Address.parse(MimeUtility.decodeHeader(mHeader.getFirstHeader(headerName(type))));
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) throws MessagingException {
        // A null or empty array removes the header instead of writing an empty one.
        mHeader.setHeader(headerName(type), addresses == null || addresses.length == 0 ? null : Address.toString(addresses));
    }

    @Override
    public String getReplyTo() {
        return MimeUtility.decodeHeader(mHeader.getFirstHeader("Reply-To"));
    }

    @Override
    public void setReplyTo(String replyTo) {
        mHeader.setHeader("Reply-To", replyTo);
    }

    @Override
    public String getMessageId() {
        return mHeader.getFirstHeader("Message-ID");
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public String getContentType() {
        return mHeader.getContentType();
    }

    @Override
    public String getDisposition() {
        return mHeader.getDisposition();
    }

    @Override
    public String getMimeType() {
        return mHeader.getMimeType();
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        this.mBody = body;
        // Only a multipart body changes Content-Type; any other body leaves the existing header as
        // it is.
        if (body instanceof MimeMultipart) {
            mHeader.setHeader("Content-Type", ((MimeMultipart) body).getContentType());
        }
    }

    @Override
    public boolean hasAttachments() {
        for (Part part : MimeParts.collectParts(this)) {
            // When the body is not a multipart, collectParts returns just this message. Excluding
            // it means a single-part message never counts as having attachments.
            if (part != this && MimeParts.isAttachment(part)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSize() {
        return mSize;
    }
}
