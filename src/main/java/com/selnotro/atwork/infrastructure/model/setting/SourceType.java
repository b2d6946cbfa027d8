package com.selnotro.atwork.infrastructure.model.setting;

/**
 * What a locally kept setting belongs to; initValue is the code stored in settings_.source_type_.
 */
public enum SourceType {

    DISCUSSION(1);

    private final int mValue;

    SourceType(int value) {
        mValue = value;
    }

    public int initValue() {
        return mValue;
    }
}
