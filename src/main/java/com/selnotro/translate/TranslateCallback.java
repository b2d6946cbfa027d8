/*
 * Receives a provider's translated text; null means no result was obtained.
 */
package com.selnotro.translate;

public interface TranslateCallback {
    void onResult(String result);
}
