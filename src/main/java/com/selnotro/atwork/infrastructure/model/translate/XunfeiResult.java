/*
 * Holds a speech result's language code and text, tagged with the single XUNFEI engine, and is
 * serializable.
 */
package com.selnotro.atwork.infrastructure.model.translate;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class XunfeiResult implements Serializable{

    /** 翻译工具 */
    @Expose
    public XunfeiSdk mTranslateSdk = XunfeiSdk.XUNFEI;
    @Expose
    public String mLanguage;
    /** 翻译内容 */
    @Expose
    public String mResult;

    /**
     * Treats a missing language as Chinese; otherwise any code starting with "zh", such as
     * "zh-cn", matches, and "en" does not.
     */
    public boolean isChinese() {
        return mLanguage == null || mLanguage.startsWith("zh");
    }
}
