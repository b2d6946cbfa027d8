/*
 * Passes each text chosen in the attach pop dialog, unchanged, to the fragment's onAttachMenuItem,
 * with no monitoring report.
 */
package com.selnotro.atwork.modules.bing.fragment;

import com.selnotro.atwork.modules.chat.component.AttachPopDialog;

final class TextInputListener implements AttachPopDialog.ChatDropboxCallback {
    private final NewBingFragment fragment;

    private TextInputListener(final NewBingFragment fragment) {
        this.fragment = fragment;
    }

    public static AttachPopDialog.ChatDropboxCallback create(final NewBingFragment fragment) {
        return new TextInputListener(fragment);
    }

    @Override
    public void onItemSelected(final String text) {
        this.fragment.onAttachMenuItem(text);
    }
}
