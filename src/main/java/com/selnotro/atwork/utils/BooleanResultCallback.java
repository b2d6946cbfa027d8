/*
 * A single stateless AppInstallManager.BooleanCallback that hands each boolean result straight to
 * DialogHelper.AppResultHandler.handleResult; getInstance returns the same object every time.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.api.sdk.app.AppInstallManager;

final class BooleanResultCallback implements AppInstallManager.BooleanCallback {
    private static final BooleanResultCallback INSTANCE = new BooleanResultCallback();

    private BooleanResultCallback() {
    }

    public static AppInstallManager.BooleanCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onResult(boolean result) {
        DialogHelper.AppResultHandler.handleResult(result);
    }
}
