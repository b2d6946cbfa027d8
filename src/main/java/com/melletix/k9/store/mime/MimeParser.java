/*
 * Turns raw MIME bytes into MimeHeader and Body objects. parseHeaders reads a header block and
 * returns where the body starts. parseBody then either splits a multipart at its delimiters,
 * running parseHeaders and parseBody on each part, or decodes a leaf into text or binary. All
 * offsets are byte offsets into one shared array.
 */
package com.melletix.k9.store.mime;

import com.melletix.k9.mail.Body;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reads MIME text: the header block of an entity, then its body, splitting multiparts at their
 * boundaries and decoding leaf parts.
 */
final class MimeParser {

    private MimeParser() {
    }

    /**
     * Reads the header lines from offset up to the empty line, joining folded lines, into header.
     * Returns the offset of the body.
     */
    static int parseHeaders(byte[] raw, int offset, int end, MimeHeader header) {
        // ISO-8859-1 maps each byte to one char, so string positions equal byte offsets and offset
        // + pos points back into raw.
        String text = new String(raw, offset, end - offset, StandardCharsets.ISO_8859_1);
        int pos = 0;
        String pending = null;
        while (pos < text.length()) {
            int eol = text.indexOf('\n', pos);
            int next = eol < 0 ? text.length() : eol + 1;
            String line = text.substring(pos, eol < 0 ? text.length() : eol);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            pos = next;
            // The empty line ends the headers, and pos is already past it, so the returned offset
            // is the first body byte. With no empty line, the whole range counts as headers.
            if (line.isEmpty()) {
                break;
            }
            // A line starting with space or tab continues the previous header and is joined with
            // one space.
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && pending != null) {
                pending = pending + " " + line.trim();
                continue;
            }
            add(header, pending);
            pending = line;
        }
        add(header, pending);
        return offset + pos;
    }

    private static void add(MimeHeader header, String line) {
        if (line == null) {
            return;
        }
        int colon = line.indexOf(':');
        // A line with no colon, or with a colon first, is dropped. Example: é sent as UTF-8 bytes
        // C3 A9 arrives as two Latin-1 chars, which turn back into those bytes and decode as é.
        if (colon > 0) {
            // Header values may carry UTF-8 bytes; they were read as ISO-8859-1 above.
            String value = new String(line.substring(colon + 1).trim().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            header.addHeader(line.substring(0, colon).trim(), value);
        }
    }

    /** The body of an entity with these headers, from raw[start..end). */
    static Body parseBody(MimeHeader header, byte[] raw, int start, int end) {
        String contentType = header.getFirstHeader("Content-Type");
        String mimeType = contentType == null ? "text/plain"
                : MimeUtility.getHeaderParameter(contentType, null).toLowerCase(Locale.US);
        String boundary = MimeUtility.getHeaderParameter(contentType, "boundary");
        // A multipart type without a boundary parameter is handled as a leaf.
        if (mimeType.startsWith("multipart/") && boundary != null) {
            return parseMultipart(contentType, boundary, raw, start, end);
        }
        // Math.max yields empty content when start lies past end.
        byte[] content = MimeUtility.decodeBody(Arrays.copyOfRange(raw, start, Math.max(start, end)),
                header.getFirstHeader("Content-Transfer-Encoding"));
        String disposition = header.getFirstHeader("Content-Disposition");
        // A text part that counts as an attachment is kept as raw bytes, not decoded text.
        boolean attachment = (disposition != null
                && "attachment".equalsIgnoreCase(MimeUtility.getHeaderParameter(disposition, null)))
                || MimeUtility.getHeaderParameter(contentType, "name") != null
                || MimeUtility.getHeaderParameter(disposition, "filename") != null;
        if (mimeType.startsWith("text/") && !attachment) {
            return new TextBody(new String(content, MimeUtility.charset(MimeUtility.getHeaderParameter(contentType, "charset"))));
        }
        return new BinaryMemoryBody(content);
    }

    private static MimeMultipart parseMultipart(String contentType, String boundary, byte[] raw, int start, int end) {
        MimeMultipart multipart = new MimeMultipart(contentType);
        // Decoding from offset 0, not start, keeps indexes equal to byte offsets in raw.
        String text = new String(raw, 0, end, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter, start);
        while (pos >= 0) {
            int lineEnd = text.indexOf('\n', pos);
            // The close delimiter, or a delimiter with no line end, stops the loop; text before
            // the first delimiter is skipped.
            if (text.startsWith(delimiter + "--", pos) || lineEnd < 0) {
                break;
            }
            int partStart = lineEnd + 1;
            // Searching from the delimiter line's own newline lets an immediately following
            // delimiter yield an empty part. With no next delimiter, the part runs to end.
            int nextDelimiter = text.indexOf("\n" + delimiter, partStart - 1);
            int partEnd = nextDelimiter < 0 ? end : nextDelimiter;
            // The CR before the next delimiter belongs to the delimiter line.
            if (partEnd > partStart && text.charAt(partEnd - 1) == '\r') {
                partEnd--;
            }
            MimeHeader partHeader = new MimeHeader();
            int bodyStart = parseHeaders(raw, partStart, Math.max(partStart, partEnd), partHeader);
            MimeBodyPart part = new MimeBodyPart(partHeader);
            part.setBody(parseBody(partHeader, raw, Math.min(bodyStart, partEnd), partEnd));
            multipart.addBodyPart(part);
            // pos lands on the "--" of the next delimiter.
            pos = nextDelimiter < 0 ? -1 : nextDelimiter + 1;
        }
        return multipart;
    }
}
