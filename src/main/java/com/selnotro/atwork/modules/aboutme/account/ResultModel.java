package com.selnotro.atwork.modules.aboutme.account;

import com.selnotro.atwork.component.WorkplusBottomPopDialog;

/**
 * Turns the item chosen in the avatar popup into the source of the new avatar.
 */
final class ResultModel {

    private final AvatarPopupFragment.AvatarPopupCallback callback;

    private final String cameraItem;

    ResultModel(AvatarPopupFragment.AvatarPopupCallback callback, String cameraItem) {
        this.callback = callback;
        this.cameraItem = cameraItem;
    }

    void handleSelection(WorkplusBottomPopDialog dialog, String result) {
        dialog.dismiss();
        callback.onAvatarSourceSelected(cameraItem.equals(result));
    }
}
