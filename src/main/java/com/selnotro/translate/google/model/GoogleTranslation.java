/*
 * One entry of the reply's translations list, holding its text.
 */
package com.selnotro.translate.google.model;

import com.google.gson.annotations.SerializedName;

public class GoogleTranslation {

    @SerializedName("translatedText")
    public String translatedText;
}
