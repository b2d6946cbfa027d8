/*
 * Holds one translation's engine, engine label, result text and visibility flag, and it can be
 * stored through Java serialization.
 */
package com.selnotro.atwork.infrastructure.model.translate;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TranslateResult implements Serializable{

    /** 翻译工具 */
    @Expose
    public TranslateSdk mTranslateSdk;
    @Expose
    public String mTranslateSdkLabel;
    /** 翻译内容 */
    @Expose
    public String mResult;
    public boolean mTranslating = false;
    /** 是否显示翻译结果 */
    @Expose
    public boolean mVisible = false;
}
