package com.selnotro.atwork.infrastructure.support;

/**
 * The SDK that carries calls and meetings.
 */
public enum ProductType {
    AGORA,
    QSY
}
