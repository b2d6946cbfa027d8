/*
 * Enumerates the one engine value that XunfeiResult and XunfeiSdkKey use.
 */
package com.selnotro.atwork.infrastructure.model.translate;

public enum XunfeiSdk {
    XUNFEI
}
