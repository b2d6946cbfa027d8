/*
 * Shows one image for editing inside a single hosted fragment. createIntent packs the image as a
 * serializable extra. onCreate reads it back before the base class starts up, and createFragment
 * passes the same image to the new fragment in its arguments bundle under the same key.
 */
package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.file.ImageFile;
import com.selnotro.atwork.modules.image.actions.ImageEditFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ImageEditActivity extends SingleFragmentActivity {
    /**
     * The same key is used for the launching intent extra and for the fragment arguments, so both
     * sides can read the image with one constant.
     */
    public static String IMAGE_EXTRA_KEY = "data_image";

    private ImageEditFragment editFragment = null;
    private ImageFile selectedImage;



    public void onInitViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent dataIntent = getIntent();
        selectedImage = (ImageFile) dataIntent.getSerializableExtra(IMAGE_EXTRA_KEY);
        // selectedImage is set before super.onCreate, so the image is already available if the
        // base class creates the fragment during its own onCreate.
        super.onCreate(savedInstanceState);
    }

    public static Intent createIntent(Context ctx, ImageFile image) {
        Intent intent = new Intent();
        intent.setClass(ctx, ImageEditActivity.class);
        intent.putExtra(IMAGE_EXTRA_KEY, image);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ImageEditActivity.IMAGE_EXTRA_KEY, selectedImage);
        // Keeps a reference to the most recently created fragment in addition to returning it.
        editFragment = new ImageEditFragment();
        editFragment.setArguments(bundle);

        return editFragment;
    }
}
