/*
 * Implements the tauth IUiListener for QQ login UI callbacks and only logs which outcome occurred:
 * completion, error or cancel. Neither the response object nor the UiError details are logged or
 * passed on.
 */
package com.selnotro.atwork.helper;

import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqAuthListener implements IUiListener {
    private static final String TAG = QqAuthListener.class.getSimpleName();

    @Override
    public void onComplete(Object response) {
        LogUtil.e(TAG, "onComplete");
    }

    @Override
    public void onError(UiError e) {
        LogUtil.e(TAG, "onError");
    }

    @Override
    public void onCancel() {
        LogUtil.e(TAG, "onCancel");
    }
}
