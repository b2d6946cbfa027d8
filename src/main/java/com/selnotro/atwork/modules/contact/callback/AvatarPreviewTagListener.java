/*
 * Sends single taps on the avatar preview image to the fragment's handleBackPress, which closes
 * the preview and returns true as the tap result.
 */
package com.selnotro.atwork.modules.contact.callback;

import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;

final class AvatarPreviewTagListener implements ItemEnlargeImageView.TapListener {

    private final AvatarPreviewFragment fragment;

    private AvatarPreviewTagListener(AvatarPreviewFragment fragment) {
        this.fragment = fragment;
    }

    public static ItemEnlargeImageView.TapListener create(AvatarPreviewFragment fragment) {
        return new AvatarPreviewTagListener(fragment);
    }

    @Override
    public boolean onSingleTap() {
        return fragment.handleBackPress();
    }

}
