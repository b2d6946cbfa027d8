/*
 * Shows an AvatarPreviewFragment for one avatar string. newIntent stores the string under
 * BUNDLE_AVATAR_ID in the intent extras, and onCreate passes those extras on as the fragment's
 * arguments. Opening plays a scale animation, and leaving with back plays a fade-scale one.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.contact.callback.AvatarPreviewFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class UserAvatarPreviewActivity extends SingleFragmentActivity {
    private static final String TAG = UserAvatarPreviewActivity.class.getSimpleName();


    private Bundle mBundle;
    private AvatarPreviewFragment fragment;

    public static Intent newIntent(Context context, String avatarString) {
        Intent intent = new Intent(context, UserAvatarPreviewActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("BUNDLE_AVATAR_ID", avatarString);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so the scale-in and scale-out pair is used for this
        // activity's opening transition.
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);

        mBundle = getIntent().getExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {

        fragment = new AvatarPreviewFragment();
        // The intent's extras become the arguments, so the fragment finds the avatar string under
        // BUNDLE_AVATAR_ID with no repacking.
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_scale_out);
    }
}
