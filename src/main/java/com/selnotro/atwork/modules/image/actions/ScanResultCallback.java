/*
 * Dialog callback that captures a post message and a ZXing decode Result. When an AttachPopDialog
 * item is chosen, it passes both, plus the chosen id, to fragment.onMenuItemSelected.
 */
package com.selnotro.atwork.modules.image.actions;

import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.modules.chat.component.AttachPopDialog;
import com.google.zxing.Result;

final class ScanResultCallback implements AttachPopDialog.ChatDropboxCallback {

    private final ImageViewerFragment fragment;
    private final PostMessage postMessage;
    private final Result result;

    private ScanResultCallback(ImageViewerFragment fragment, PostMessage postMessage, Result result) {
        this.fragment = fragment;
        this.postMessage = postMessage;
        this.result = result;
    }

    public static AttachPopDialog.ChatDropboxCallback create(ImageViewerFragment fragment, PostMessage postMessage, Result result) {
        return new ScanResultCallback(fragment, postMessage, result);
    }

    @Override
    public void onItemSelected(String selectedId) {
        // The message and result are fixed at creation, so a selection acts on the values from
        // when the dialog was built, not on later fragment state.
        this.fragment.onMenuItemSelected(this.postMessage, this.result, selectedId);
    }
}
