/*
 * Static helpers that the other MIME classes call. decodeHeader and encodeHeader convert RFC 2047
 * encoded words. getHeaderParameter splits a header at semicolons outside quotes and reads its
 * parameters. decodeBody undoes a transfer encoding, and a fixed table maps file extensions to
 * MIME types in both directions. No state is kept beyond the constant pattern and table.
 */
package com.melletix.k9.store.mime;

import android.util.Base64;

import com.melletix.k9.mail.Message;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Header and MIME type helpers: RFC 2047 words, header parameters, transfer encodings and the
 * MIME types of file extensions.
 */
public class MimeUtility {

    public static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    /**
     * The groups are the charset, the B or Q letter, and the encoded text, which may not contain
     * '?'.
     */
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");

    /**
     * Lookups scan in order and take the first match, so a type listed twice maps back to its
     * first extension: text/html gives htm, image/jpeg gives jpg.
     */
    private static final String[][] MIME_TYPE_BY_EXTENSION = {
            {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"}, {"csv", "text/csv"},
            {"xml", "text/xml"}, {"ics", "text/calendar"}, {"vcf", "text/x-vcard"}, {"eml", "message/rfc822"},
            {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"pdf", "application/pdf"},
            {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
            {"doc", "application/msword"}, {"xls", "application/vnd.ms-excel"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"mp3", "audio/mpeg"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"}, {"apk", "application/vnd.android.package-archive"},
    };

    /** Removes the line breaks of folded header lines. */
    public static String unfold(String s) {
        // Only a line break followed by space or tab is removed, and the whitespace stays, so
        // "a\r\n b" becomes "a b".
        return s == null ? null : s.replaceAll("\r?\n(?=[ \t])", "");
    }

    /** The header value unfolded and with its encoded words decoded. */
    public static String decodeHeader(String s) {
        if (s == null) {
            return null;
        }
        String unfolded = unfold(s);
        // Whitespace between two encoded words is not part of the text.
        unfolded = unfolded.replaceAll("(\\?=)\\s+(=\\?)", "$1$2");
        // Example: "=?UTF-8?Q?a?= =?UTF-8?Q?b?=" decodes to "ab". An unknown charset name falls
        // back to UTF-8 through charset().
        Matcher m = ENCODED_WORD.matcher(unfolded);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String decoded;
            try {
                Charset charset = charset(m.group(1));
                // In Q encoding an underscore stands for a space, so underscores are replaced
                // before the =XX escapes are decoded.
                byte[] bytes = "B".equalsIgnoreCase(m.group(2))
                        ? Base64.decode(m.group(3), Base64.DEFAULT)
                        : decodeQuotedPrintable(m.group(3).replace('_', ' ').getBytes(StandardCharsets.US_ASCII));
                decoded = new String(bytes, charset);
            } catch (IllegalArgumentException e) {
                // Invalid base64 leaves this word as it was instead of failing the whole header.
                decoded = m.group(0);
            }
            // quoteReplacement stops '$' and '\' in decoded text from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Same as decodeHeader; the message is not needed to decode. */
    public static String decode(String s, Message message) {
        return decodeHeader(s);
    }

    /** Encodes a header value holding characters outside ASCII as one UTF-8 encoded word. */
    public static String encodeHeader(String s) {
        if (s == null) {
            // A null value gives an empty string, so toText writes the name and colon with nothing
            // after.
            return "";
        }
        for (int i = 0; i < s.length(); i++) {
            // A single character above 126 turns the whole value into one unwrapped base64 word; a
            // value without such characters is returned unchanged.
            if (s.charAt(i) > 126) {
                return "=?UTF-8?B?" + Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "?=";
            }
        }
        return s;
    }

    /**
     * A parameter of a header such as Content-Type. With a null name, the value before the first
     * parameter ("attachment" of "attachment; filename=a.txt"). Null when the header or the
     * parameter is absent.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        // splitParameters always returns at least one element, so get(0) works even for an empty
        // header.
        List<String> parts = splitParameters(unfold(header));
        if (name == null) {
            return parts.get(0).trim();
        }
        for (int i = 1; i < parts.size(); i++) {
            String part = parts.get(i).trim();
            int eq = part.indexOf('=');
            // A piece without '=', or starting with it, is not a parameter.
            if (eq <= 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = unquote(part.substring(eq + 1).trim());
            // The plain name is checked before name* for each piece, so whichever comes first in
            // the header wins.
            if (key.equalsIgnoreCase(name)) {
                return value;
            }
            if (key.equalsIgnoreCase(name + "*")) {
                // RFC 2231: charset'language'percent-encoded
                int first = value.indexOf('\'');
                int second = first < 0 ? -1 : value.indexOf('\'', first + 1);
                if (second > 0) {
                    try {
                        // Example: filename*=UTF-8''a%20b.txt gives "a b.txt". Plus signs are
                        // escaped first because URLDecoder would turn them into spaces.
                        return URLDecoder.decode(value.substring(second + 1).replace("+", "%2B"), value.substring(0, first));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        // A bad charset or percent escape returns the still-encoded text after the
                        // second quote. A value with fewer than two quotes is returned as it is.
                        return value.substring(second + 1);
                    }
                }
                return value;
            }
        }
        return null;
    }

    private static List<String> splitParameters(String header) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            // A quote toggles quoted state and stays in the piece; unquote strips it later.
            // Example: attachment; filename="a;b.txt" splits into "attachment" and "
            // filename=\"a;b.txt\"".
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        parts.add(current.toString());
        return parts;
    }

    private static String unquote(String s) {
        // Only one surrounding pair of quotes is removed, and backslashes inside are left alone.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The usual extension of a MIME type, or null when it is not known. */
    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String type = mimeType.toLowerCase(Locale.US);
        for (String[] entry : MIME_TYPE_BY_EXTENSION) {
            if (entry[1].equals(type)) {
                return entry[0];
            }
        }
        return null;
    }

    /** The MIME type of a file name's extension; the default attachment type when unknown. */
    public static String getMimeTypeByExtension(String filename) {
        if (filename != null) {
            // The last dot is used, so "x.tar.gz" looks up "gz", finds nothing and yields the
            // default type, as does a name without a dot.
            int dot = filename.lastIndexOf('.');
            if (dot >= 0) {
                String ext = filename.substring(dot + 1).toLowerCase(Locale.US);
                for (String[] entry : MIME_TYPE_BY_EXTENSION) {
                    if (entry[0].equals(ext)) {
                        return entry[1];
                    }
                }
            }
        }
        return DEFAULT_ATTACHMENT_MIME_TYPE;
    }

    /**
     * The given type, unless it is missing or the generic binary type: then the type of the file
     * name's extension.
     */
    public static String resolveMimeType(String mimeType, String filename) {
        // Example: ("application/octet-stream", "a.pdf") gives application/pdf, while
        // ("IMAGE/PNG", "a.pdf") gives image/png.
        if (mimeType == null || mimeType.isEmpty() || DEFAULT_ATTACHMENT_MIME_TYPE.equalsIgnoreCase(mimeType)) {
            return getMimeTypeByExtension(filename);
        }
        return mimeType.toLowerCase(Locale.US);
    }

    /** Whether the type fits a pattern such as "image/*" or "*&#47;*". */
    public static boolean mimeTypeMatches(String mimeType, String matchAgainst) {
        if (mimeType == null || matchAgainst == null) {
            return false;
        }
        String regex = Pattern.quote(matchAgainst.toLowerCase(Locale.US)).replace("*", "\\E[^/]*\\Q");
        return mimeType.toLowerCase(Locale.US).matches(regex);
    }

    public static boolean mimeTypeMatches(String mimeType, String[] matchAgainst) {
        // An empty array matches nothing.
        for (String pattern : matchAgainst) {
            if (mimeTypeMatches(mimeType, pattern)) {
                return true;
            }
        }
        return false;
    }

    /** Decodes a part's content by its Content-Transfer-Encoding (base64, quoted-printable, else as is). */
    public static byte[] decodeBody(byte[] raw, String transferEncoding) {
        String encoding = transferEncoding == null ? "" : transferEncoding.trim().toLowerCase(Locale.US);
        if ("base64".equals(encoding)) {
            // All whitespace, line breaks included, is removed before base64 decoding.
            return Base64.decode(new String(raw, StandardCharsets.US_ASCII).replaceAll("\\s", ""), Base64.DEFAULT);
        }
        if ("quoted-printable".equals(encoding)) {
            return decodeQuotedPrintable(raw);
        }
        // Any other encoding, such as 7bit or 8bit, returns the input array itself.
        return raw;
    }

    static byte[] decodeQuotedPrintable(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            byte b = raw[i];
            if (b == '=') {
                // An '=' before a line break is a soft break, so the '=' and the CR, LF or CRLF
                // after it are dropped.
                if (i + 1 < raw.length && (raw[i + 1] == '\r' || raw[i + 1] == '\n')) {
                    // soft line break
                    i += (raw[i + 1] == '\r' && i + 2 < raw.length && raw[i + 2] == '\n') ? 2 : 1;
                    continue;
                }
                if (i + 2 < raw.length) {
                    int hi = Character.digit(raw[i + 1], 16);
                    int lo = Character.digit(raw[i + 2], 16);
                    // Example: "=41" writes byte 0x41. An '=' not followed by two hex digits is
                    // written as a literal '='.
                    if (hi >= 0 && lo >= 0) {
                        out.write((hi << 4) + lo);
                        i += 2;
                        continue;
                    }
                }
            }
            out.write(b);
        }
        return out.toByteArray();
    }

    /** The charset of the name, UTF-8 when it is unknown. */
    public static Charset charset(String name) {
        try {
            // Charset.forName throws IllegalArgumentException subclasses for unknown or malformed
            // names, and these fall back to UTF-8, as null does.
            return name == null ? StandardCharsets.UTF_8 : Charset.forName(name.trim());
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }
}
