/*
 * Shows one avatar full-screen with scale gestures and closes its activity on a single tap.
 * onViewCreated binds the image view and reads the avatar id from the arguments. onStart then
 * loads that id through ImageLoader and shows a default photo if the load fails. A tap goes
 * through AvatarPreviewTagListener to handleBackPress, which finishes the hosting activity.
 */
package com.selnotro.atwork.modules.contact.callback;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.image.component.ItemEnlargeImageView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoader;

public class AvatarPreviewFragment extends BaseFragment {

    private static final String TAG = AvatarPreviewFragment.class.getSimpleName();
    /**
     * Set from the "BUNDLE_AVATAR_ID" argument in initViews. It stays null when the fragment has
     * no arguments and is passed to the loader unchanged.
     */
    private String avatarId;

    private ItemEnlargeImageView previewImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root gets no layout parameters from the
        // container.
        return inflater.inflate(R.layout.fragment_user_avatar_preview, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment loads the avatar again. avatarId is
        // already set here because onViewCreated runs before onStart.
        ImageLoader.loadFormatted(avatarId, new ImageLoader.BitmapLoadCallback() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                previewImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed() {
                // The fallback decode needs the activity's resources, so it only runs while the
                // fragment is still added.
                if (isAdded()) {
                    previewImage.setImageBitmap(BitmapInjector.decodeResource(mActivity.getResources(), R.mipmap.default_photo, "android.graphics.BitmapFactory", "decodeResource"));
                }
            }
        });
    }

    private void initViews(View view) {
        previewImage = (ItemEnlargeImageView) view.findViewById(R.id.image_preview_viewpager);

        Bundle argument = getArguments();
        if (argument != null) {
            avatarId = argument.getString("BUNDLE_AVATAR_ID");
        }

        previewImage.setScaleGesture();
        previewImage.setOnTagListener(AvatarPreviewTagListener.create(this));
    }


    /**
     * Called by the tap listener. It finishes the activity and always reports the tap as consumed,
     * whatever onBackPressed returns.
     */
    boolean handleBackPress() {
        onBackPressed();
        return true;
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the whole hosting activity rather than removing just this fragment. The false
        // result goes back to BaseFragment's caller.
        getActivity().finish();
        return false;
    }
}
