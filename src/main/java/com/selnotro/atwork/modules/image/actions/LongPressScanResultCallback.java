package com.selnotro.atwork.modules.image.actions;

import android.graphics.Bitmap;

import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.google.zxing.Result;

/**
 * Holds one scan's bitmap, saveable flag and decoded result so that a later item choice in the dialog can
 * be handled with them.
 */
final class LongPressScanResultCallback implements AttachPopDialog.ChatDropboxCallback {
    private final ImageLongPressHandler handler;
    private final Bitmap bitmap;
    private final boolean saveable;
    private final Result result;

    private LongPressScanResultCallback(ImageLongPressHandler handler, Bitmap bitmap, boolean saveable, Result result) {
        this.handler = handler;
        this.bitmap = bitmap;
        this.saveable = saveable;
        this.result = result;
    }

    public static AttachPopDialog.ChatDropboxCallback create(ImageLongPressHandler handler, Bitmap bitmap, boolean saveable, Result result) {
        return new LongPressScanResultCallback(handler, bitmap, saveable, result);
    }

    @Override // com.selnotro.atwork.modules.chat.component.AttachPopDialog.ChatDropboxCallback
    public void onItemSelected(String item) {
        // The chosen item string is passed last. The other three are the values fixed when this
        // callback was created.
        this.handler.handleScanResultItem(this.bitmap, this.saveable, this.result, item);
    }
}
