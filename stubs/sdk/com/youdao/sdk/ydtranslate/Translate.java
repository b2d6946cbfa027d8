package com.youdao.sdk.ydtranslate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Youdao translate SDK's lookup result: the translations of the input.
 */
public class Translate {

    private List<String> translations = new ArrayList<>();

    public List<String> getTranslations() {
        return translations;
    }
}
