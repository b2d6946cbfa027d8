package com.selnotro.atwork.modules.chat.component;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.BaseApiCallback;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Hears a file upload that could not start (the file is no longer on the device): the user is
 * told. Uploads that start report to the registered upload listeners instead.
 */
final class UploadCompletionCallback implements BaseApiCallback {

    private static final UploadCompletionCallback instance = new UploadCompletionCallback();

    private UploadCompletionCallback() {
    }

    public static BaseApiCallback create() {
        return instance;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        ToastUtils.showToast(AtworkApplication.getResourceString(R.string.chat_file_not_on_device));
    }
}
