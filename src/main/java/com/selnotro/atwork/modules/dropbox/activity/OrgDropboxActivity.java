package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.selnotro.atwork.helper.DiscussionManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.orgsettings.DropboxPreferences;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.modules.dropbox.detail.DropboxFileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud disk of a discussion (its group files) or of an organization (its public area).
 */
public class OrgDropboxActivity extends DropboxBaseActivity {

    private static final String KEY_FOLDER = "KEY_INTENT_OPEN_FOLDER";
    private static final String KEY_READ_ONLY = "KEY_INTENT_READ_ONLY";
    private static final String KEY_FILE_TYPE = "KEY_INTENT_FILE_TYPE";
    private static final String KEY_LOAD_OWNER = "KEY_INTENT_LOAD_OWNER";
    private static final String KEY_SEND = "KEY_INTENT_SEND_MODE";

    /**
     * @param folder    a folder to show first, or null for the top of the disk
     * @param readOnly  only look at the files
     * @param fileTypeKey a file type the screen is about ("" or null: all)
     * @param loadOwner the owner of the discussion is not known yet and is asked for
     * @param sendMode  pick files of this disk to send
     */
    public static Intent getIntent(Context context, Dropbox.SourceType sourceType, String sourceId, String domainId, String title,
                                   String subTitle, Dropbox folder, boolean readOnly, String fileTypeKey, boolean loadOwner, boolean sendMode) {
        Intent intent = new Intent(context, OrgDropboxActivity.class);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_TITLE", title);
        intent.putExtra("KEY_INTENT_SUB_TITLE", subTitle);
        intent.putExtra(KEY_FOLDER, folder);
        intent.putExtra(KEY_READ_ONLY, readOnly);
        intent.putExtra(KEY_FILE_TYPE, fileTypeKey);
        intent.putExtra(KEY_LOAD_OWNER, loadOwner);
        intent.putExtra(KEY_SEND, sendMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String typeKey = getIntent().getStringExtra(KEY_FILE_TYPE);
        fileTypeKey = null == typeKey ? "" : typeKey;
        Dropbox folder = getIntent().getParcelableExtra(KEY_FOLDER);
        boolean sendMode = getIntent().getBooleanExtra(KEY_SEND, false);
        List<Fragment> pages = new ArrayList<>();
        pages.add(DropboxFileFragment.newInstance(domainId, sourceType, sourceId, sendMode ? Mode.Send : Mode.Normal,
                null == folder ? null : folder.mFileId, getIntent().getBooleanExtra(KEY_READ_ONLY, false)));
        setPages(pages);
        setMode(sendMode ? Mode.Send : Mode.Normal);
        if (getIntent().getBooleanExtra(KEY_LOAD_OWNER, false) && Dropbox.SourceType.Discussion.equals(sourceType)) {
            ThreadPool.getExecutor().execute(OrgDropboxLoadTask.create(this));
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        backBtn.setOnClickListener(OrgDropboxBackClickListener.create(this));
        findViewById(com.selnotro.atwork.R.id.search_btn).setOnClickListener(OrgDropboxSearchClickListener.create(this));
        findViewById(com.selnotro.atwork.R.id.filter_btn).setOnClickListener(OrgDropboxFilterClickListener.create(this));
        uploadBtn.setOnClickListener(OrgDropboxUploadClickListener.create(this));
        delBtn.setOnClickListener(OrgDropboxDeleteClickListener.create(this));
        moveBtn.setOnClickListener(OrgDropboxMoveClickListener.create(this));
        newFolderBtn.setOnClickListener(OrgDropboxNewFolderClickListener.create(this));
        doneBtn.setOnClickListener(OrgDropboxConfirmClickListener.create(this));
        cancelBtn.setOnClickListener(OrgDropboxCancelClickListener.create(this));
    }

    /**
     * Only the one disk: no switch to the other pages.
     */
    @Override
    public void updateBottomLayouts(Mode mode) {
        super.updateBottomLayouts(mode);
        orgSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the server who owns the discussion, so its owner may change a read-only disk.
     */
    void runOrgDropboxTask() {
        Discussion discussion = DiscussionManager.getInstance().fetchDiscussionFromServer(this, sourceId);
        if (null != discussion && null != discussion.mOwner && !TextUtils.isEmpty(discussion.mOwner.mUserId)) {
            DropboxPreferences.getInstance().setOwnerId(this, sourceId, discussion.mOwner.mUserId);
            runOnUiThread(OrgDropboxRefreshRunnable.create(this));
        }
    }

    void refreshList() {
        if (currentFragment instanceof DropboxFileFragment && !isFinishing()) {
            ((DropboxFileFragment) currentFragment).sync();
        }
    }
}
