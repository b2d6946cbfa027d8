package com.selnotro.atwork.infrastructure.model;

import android.text.TextUtils;

/**
 * The order contacts, discussions and organizations are listed in: by pinyin when known, else by
 * title, ignoring case; entries without either come first.
 */
public final class TitleOrder {

    private TitleOrder() {
    }

    public static int compare(String pinyin, String title, String otherPinyin, String otherTitle) {
        String mine = TextUtils.isEmpty(pinyin) ? title : pinyin;
        String theirs = TextUtils.isEmpty(otherPinyin) ? otherTitle : otherPinyin;
        if (null == mine) {
            return null == theirs ? 0 : -1;
        }
        if (null == theirs) {
            return 1;
        }
        return mine.compareToIgnoreCase(theirs);
    }
}
