package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.modules.dropbox.detail.FileDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts the detail screen of one cloud disk file; the intent extras are the fragment's arguments.
 */
public class FileDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, Dropbox dropbox, CloudDiskConfig config) {
        Intent intent = new Intent(context, FileDetailActivity.class);
        intent.putExtra("INTENT_KEY_DROPBOX_FILE", dropbox);
        intent.putExtra("INTENT_KEY_DROPBOX_CONFIG", null == config ? new CloudDiskConfig() : config);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new FileDetailFragment();
    }

    /**
     * The fragment starts the rename and save screens through this activity, so their results are
     * handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (null != fragment && requestCode < 0x10000) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
