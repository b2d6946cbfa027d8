package com.selnotro.atwork.infrastructure.utils;

/**
 * String checks and length measures shared by the views and forms.
 */
public class StringUtils {

    private static final String ELLIPSIS = "...";

    /**
     * True for null or "" (a CharSequence such as an Editable works too).
     */
    public static boolean isEmpty(CharSequence str) {
        return null == str || 0 == str.length();
    }

    /**
     * True for an empty value and for the literal "null" that web pages hand over for a missing
     * value.
     */
    public static boolean isNull(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Input that length limits let through unchanged: an empty source is a deletion, which never
     * makes the text longer.
     */
    public static boolean isLengthExempt(String source) {
        return isEmpty(source);
    }

    /**
     * Number of characters as the user sees them: a surrogate pair (an emoji, for example) counts
     * as one.
     */
    public static int countChars(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        return str.codePointCount(0, str.length());
    }

    /**
     * Display length: a wide character (CJK ideograph, full-width form, emoji) counts 2, any other
     * character 1. For example "ab中文" gives 6.
     */
    public static int getCharLength(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); ) {
            int codePoint = str.codePointAt(i);
            length += isWide(codePoint) ? 2 : 1;
            i += Character.charCount(codePoint);
        }
        return length;
    }

    private static boolean isWide(int codePoint) {
        if (codePoint > 0xFFFF) {
            return true;
        }
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        return Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS == block
                || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A == block
                || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS == block
                || Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION == block
                || Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS == block
                || Character.UnicodeBlock.HIRAGANA == block
                || Character.UnicodeBlock.KATAKANA == block
                || Character.UnicodeBlock.HANGUL_SYLLABLES == block;
    }

    /**
     * Shortens a name longer than maxLength characters to its first headLength and last
     * tailLength characters joined by "...". A file extension (the part after the last '.') of at
     * most extensionMax characters always stays whole in the tail, so "a_very_long_report.pdf"
     * keeps ".pdf". Names that fit are returned as they are.
     */
    public static String ellipsize(String text, int maxLength, int extensionMax, int headLength, int tailLength) {
        if (isEmpty(text) || text.length() <= maxLength) {
            return text;
        }
        int tail = tailLength;
        int dot = text.lastIndexOf('.');
        if (0 < dot) {
            int extensionLength = text.length() - dot;
            // One character of the name stays before the dot: "...l.docx".
            if (extensionLength - 1 <= extensionMax && tail <= extensionLength) {
                tail = extensionLength + 1;
            }
        }
        if (headLength + tail >= text.length()) {
            return text;
        }
        return text.substring(0, headLength) + ELLIPSIS + text.substring(text.length() - tail);
    }
}
