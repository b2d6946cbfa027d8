package com.selnotro.atwork.modules.aboutme.account;

import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusBottomPopDialog;

/**
 * The bottom list that asks where a new avatar comes from: a photo taken now, or the album.
 */
public class AvatarPopupFragment extends WorkplusBottomPopDialog {

    private static final String TAG = "avatar_popup";

    /**
     * Told which source the user picked.
     */
    public interface AvatarPopupCallback {
        void onAvatarSourceSelected(boolean fromCamera);
    }

    public static AvatarPopupFragment show(Fragment host, AvatarPopupCallback callback) {
        AvatarPopupFragment popup = new AvatarPopupFragment();
        String camera = host.getString(R.string.take_photo);
        popup.setItemNames(new String[]{camera, host.getString(R.string.choose_from_album)});
        popup.setItemListener(StringResultCallback.create(new ResultModel(callback, camera), popup));
        popup.show(host.getFragmentManager(), TAG);
        return popup;
    }
}
