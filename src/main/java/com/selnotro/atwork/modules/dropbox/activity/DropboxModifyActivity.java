/*
 * Hosts a DropboxModifyActions fragment for one of two jobs, naming a new folder or renaming an
 * existing item. Each intent builder chooses the job by setting the action extra.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.detail.DropboxModifyActions;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Names a new folder or renames a file or folder of a cloud disk.
 */
public class DropboxModifyActivity extends SingleFragmentActivity {

    /**
     * A new folder needs its whole location: the domain, source type, source id and the parent
     * folder it goes in.
     */
    public static Intent newFolderIntent(Context context, String domainId, Dropbox.SourceType sourceType, String sourceId, String parentId) {
        Intent intent = new Intent(context, DropboxModifyActivity.class);
        intent.putExtra(DropboxModifyActions.KEY_ACTION, DropboxModifyActions.Action.NewFolder);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_PARENT_ID", parentId);
        return intent;
    }

    /**
     * Renaming carries only the Dropbox item, with none of the location extras that a new folder
     * uses.
     */
    public static Intent renameIntent(Context context, Dropbox dropbox) {
        Intent intent = new Intent(context, DropboxModifyActivity.class);
        intent.putExtra(DropboxModifyActions.KEY_ACTION, DropboxModifyActions.Action.Rename);
        intent.putExtra("KEY_INTENT_DROPBOX", dropbox);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new DropboxModifyActions();
    }
}
