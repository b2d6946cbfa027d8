package com.selnotro.atwork.modules.image.actions;

import android.graphics.Bitmap;

import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.google.zxing.Result;

/**
 * Holds one scan's bitmap, flag and decoded result so that a later item choice in the dialog can
 * be handled with them.
 */
final class LongPressScanResultCallback implements AttachPopDialog.ChatDropboxCallback {
    private final ImageLongPressHandler discussionManager;
    private final Bitmap bitmap;
    private final boolean flag;
    private final Result result;

    private LongPressScanResultCallback(ImageLongPressHandler discussionManager, Bitmap bitmap, boolean z, Result result) {
        this.discussionManager = discussionManager;
        this.bitmap = bitmap;
        this.flag = z;
        this.result = result;
    }

    public static AttachPopDialog.ChatDropboxCallback create(ImageLongPressHandler discussionManager, Bitmap bitmap, boolean z, Result result) {
        return new LongPressScanResultCallback(discussionManager, bitmap, z, result);
    }

    @Override // com.selnotro.atwork.modules.chat.component.AttachPopDialog.ChatDropboxCallback
    public void onItemSelected(String str) {
        // The chosen item string is passed last. The other three are the values fixed when this
        // callback was created.
        this.discussionManager.handleScanResultItem(this.bitmap, this.flag, this.result, str);
    }
}
