package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.CloudDiskConfig;
import com.selnotro.atwork.modules.dropbox.detail.DropboxSearchFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Searches a cloud disk by file name. A folder picked goes back to the disk screen under
 * KEY_INTENT_SEARCH_DIR_SELECT; a file picked opens its detail.
 */
public class DropboxSearchActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId, CloudDiskConfig config) {
        Intent intent = new Intent(context, DropboxSearchActivity.class);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_DROPBOX_CONFIG", config);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new DropboxSearchFragment();
    }
}
