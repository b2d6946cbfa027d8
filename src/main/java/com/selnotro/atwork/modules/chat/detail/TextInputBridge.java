/*
 * Adapts a MediaUploadHelper upload callback to one fragment, so each result string goes straight
 * to that fragment's onContentResult.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.messaging.MediaUploadHelper;

final class TextInputBridge implements MediaUploadHelper.UploadCallback {

    private final MsgContentDetailFragment fragment;

    private TextInputBridge(MsgContentDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call builds a new bridge, bound for its lifetime to the fragment given.
     */
    public static MediaUploadHelper.UploadCallback create(MsgContentDetailFragment fragment) {
        return new TextInputBridge(fragment);
    }

    @Override
    public void onResult(String content) {
        fragment.onContentResult(content);
    }
}
