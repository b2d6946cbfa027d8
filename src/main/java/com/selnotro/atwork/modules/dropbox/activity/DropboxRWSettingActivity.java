/*
 * Hosts a DropboxRWSettingFragment. newIntent packs the disk's source id, domain id, source type
 * and a read-only flag into the intent extras.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.detail.DropboxRWSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Who may change the cloud disk of a discussion or an organization: every member, or only its
 * owner and admins.
 */
public class DropboxRWSettingActivity extends SingleFragmentActivity {

    /**
     * readOnly travels as a boolean extra next to the three values that name the disk whose
     * setting is shown.
     */
    public static Intent newIntent(Context context, String sourceId, String domainId, Dropbox.SourceType sourceType, boolean readOnly) {
        Intent intent = new Intent(context, DropboxRWSettingActivity.class);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        intent.putExtra("KEY_INTENT_READ_ONLY", readOnly);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new DropboxRWSettingFragment();
    }
}
