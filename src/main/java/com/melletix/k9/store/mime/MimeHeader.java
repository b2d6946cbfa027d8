package com.melletix.k9.store.mime;

import java.util.ArrayList;
import java.util.List;

/**
 * The headers of a MIME entity, in their order, names compared without case.
 */
public class MimeHeader {

    private final List<String[]> mFields = new ArrayList<>();

    public void clear() {
        mFields.clear();
    }

    public String getFirstHeader(String name) {
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    /** All values of the header, or null when it is absent. */
    public String[] getHeader(String name) {
        List<String> values = new ArrayList<>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    public void addHeader(String name, String value) {
        mFields.add(new String[]{name, value});
    }

    /** Replaces every value of the header with this one; a null value removes the header. */
    public void setHeader(String name, String value) {
        removeHeader(name);
        if (value != null) {
            addHeader(name, value);
        }
    }

    public void removeHeader(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    /** The Content-Type header, unfolded; text/plain when there is none. */
    public String getContentType() {
        String contentType = getFirstHeader("Content-Type");
        return contentType == null ? "text/plain" : MimeUtility.unfold(contentType);
    }

    public String getDisposition() {
        return MimeUtility.unfold(getFirstHeader("Content-Disposition"));
    }

    /** The MIME type of the Content-Type header, lower case, without parameters. */
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null).toLowerCase(java.util.Locale.US);
    }

    /** The headers as MIME text, each line ended by CRLF. */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (String[] field : mFields) {
            sb.append(field[0]).append(": ").append(MimeUtility.encodeHeader(field[1])).append("\r\n");
        }
        return sb.toString();
    }
}
