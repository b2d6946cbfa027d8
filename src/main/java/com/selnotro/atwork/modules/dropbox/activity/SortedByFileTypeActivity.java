/*
 * Builds the launch Intent for a screen that hosts one SortedByTypeDropboxFragment. newIntent
 * packs the display type, source type, source id, domain id and file type key as extras under
 * fixed string keys, and createFragment supplies the single fragment the base activity shows.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.detail.SortedByTypeDropboxFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The files of one kind (images, audio, video, documents, ...) anywhere on a cloud disk, by month.
 */
public class SortedByFileTypeActivity extends SingleFragmentActivity {

    /**
     * The five values go in as extras only, so whoever reads them must use these same key strings.
     */
    public static Intent newIntent(Context context, Dropbox.DisplayType displayType, Dropbox.SourceType sourceType, String sourceId, String domainId, String fileTypeKey) {
        Intent intent = new Intent(context, SortedByFileTypeActivity.class);
        intent.putExtra("KEY_INTENT_DISPLAY_TYPE", displayType);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_FILE_TYPE", fileTypeKey);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // A fresh fragment with no arguments set, so any of the extras above can only be read from
        // the activity's intent.
        return new SortedByTypeDropboxFragment();
    }
}
