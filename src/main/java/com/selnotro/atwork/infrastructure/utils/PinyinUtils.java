package com.selnotro.atwork.infrastructure.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese text to pinyin with the platform's ICU transliterator: "张三 Li" gives "zhangsanli".
 * The result is lower case without spaces or tone marks, so it serves as a sort key and for
 * search by pinyin.
 */
public class PinyinUtils {

    private static Transliterator sTransliterator;

    private static synchronized Transliterator transliterator() {
        if (null == sTransliterator) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sTransliterator;
    }

    public static String getPinyin(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        String latin;
        synchronized (PinyinUtils.class) {
            latin = transliterator().transliterate(text);
        }
        return latin.replaceAll("\\s+", "").toLowerCase(Locale.ENGLISH);
    }
}
