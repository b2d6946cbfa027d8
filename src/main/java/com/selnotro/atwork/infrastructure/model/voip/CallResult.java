/*
 * Two call outcomes, each mapped to a fixed integer code; valueOf(int) turns a code back into its
 * constant.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.support.annotation.Nullable;

public enum CallResult {
    SUCCESS() {
        @Override
        public int intValue() {
            return 1;
        }
    },
    FAILED() {
        @Override
        public int intValue() {
            return 2;
        }
    };;


    CallResult() {

    }

    public abstract int intValue();

    /**
     * Any code other than 1 or 2 returns null, so callers must check.
     */
    @Nullable
    public static CallResult valueOf(int value) {
        if (SUCCESS.intValue() == value) {
            return SUCCESS;
        }
        if (FAILED.intValue() == value) {
            return FAILED;
        }

        return null;

    }
}
