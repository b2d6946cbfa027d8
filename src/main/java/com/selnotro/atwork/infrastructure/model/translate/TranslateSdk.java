/*
 * Lists the two translation engines that TranslateResult and TranslateSdkKey refer to.
 */
package com.selnotro.atwork.infrastructure.model.translate;

public enum TranslateSdk {
    YOUDAO, GOOGLE
}
