/*
 * Picks the target folder for moving files within one disk, then moves them. start passes the disk
 * ids, the folder to open at and the ids being moved, and onCreate opens one DropboxFileFragment
 * in Move mode at that folder. moveTo records the target in mTargetFolderId and hands the work to
 * the thread pool. runMoveToDropboxTask checks the target's ancestry against the moved ids, then
 * asks ChatPushService to move them and returns the moved items as the activity result.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.velbevan.db.service.dao.CloudDiskFileDao;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.modules.dropbox.detail.DropboxFileFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the folder of the same disk that files move to; the screen lists folders only.
 */
public class MoveToDropboxActivity extends DropboxBaseActivity {

    private static final String KEY_PARENT_ID = "KEY_INTENT_PARENT_ID";
    private static final String KEY_FILE_IDS = "KEY_INTENT_MOVE_FILE_IDS";

    private ArrayList<String> mFileIds;
    private String mTargetFolderId;
    private LoadingController mLoading;

    public static void start(Context context, String domainId, String sourceId, Dropbox.SourceType sourceType, String parentId, ArrayList<String> fileIds) {
        Intent intent = new Intent(context, MoveToDropboxActivity.class);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        intent.putExtra("KEY_INTENT_TITLE", context.getString(R.string.move_to));
        intent.putExtra(KEY_PARENT_ID, parentId);
        intent.putStringArrayListExtra(KEY_FILE_IDS, fileIds);
        // From an activity, the screen starts for a result under a fixed request code, so the
        // caller receives the moved list. Any other context needs a new task and gets no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 10030);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFileIds = getIntent().getStringArrayListExtra(KEY_FILE_IDS);
        mLoading = new LoadingController(this);
        List<Fragment> pages = new ArrayList<>();
        pages.add(DropboxFileFragment.newInstance(domainId, sourceType, sourceId, Mode.Move, getIntent().getStringExtra(KEY_PARENT_ID), false));
        setPages(pages);
        setMode(Mode.Move);
    }

    @Override
    protected void setListeners() {
        // super runs first because setOnClickListener replaces any earlier listener, so these
        // three buttons end up with this class's listeners.
        super.setListeners();
        backBtn.setOnClickListener(MoveToDropboxBackClickListener.create(this));
        newFolderBtn.setOnClickListener(MoveToDropboxNewFolderClickListener.create(this));
        moveToBtn.setOnClickListener(MoveToDropboxMoveToClickListener.create(this));
    }

    @Override
    public void updateBottomLayouts(Mode mode) {
        super.updateBottomLayouts(mode);
        // The org switch is hidden after the base layout update, whatever the mode.
        orgSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Moves the files into the folder shown.
     */
    public void moveTo(String folderId) {
        // A null target becomes an empty id, which also ends the ancestry walk before its first
        // step.
        mTargetFolderId = null == folderId ? "" : folderId;
        mLoading.show();
        ThreadPool.getExecutor().execute(MoveToDropboxLoadTask.create(this));
    }

    /**
     * Refuses a target inside one of the folders that move, then moves.
     */
    void runMoveToDropboxTask() {
        String parentId = mTargetFolderId;
        int depth = 0;
        // Walks up from the target through parent ids taken from the local database. Example: to
        // move folder A into C, where C's parent is B and B's parent is A, the loop checks C, then
        // B, then A; A is among the moved ids, so the move is refused. The walk also ends at an
        // empty id, at a lookup that returns null, or after 64 steps, and the move then goes
        // ahead.
        while (!TextUtils.isEmpty(parentId) && depth++ < 64) {
            if (mFileIds.contains(parentId)) {
                runOnUiThread(() -> {
                    mLoading.dismiss();
                    ToastUtils.showToast(R.string.dropbox_move_into_itself);
                });
                return;
            }
            Dropbox parent = CloudDiskFileDao.getInstance().getFile(parentId);
            parentId = null == parent ? null : parent.parentId;
        }
        ChatPushService.getInstance().moveFiles(this, domainId, sourceType, sourceId, mFileIds, mTargetFolderId, new ChatPushService.DropboxListCallback() {
            @Override
            public void onSuccess(List<Dropbox> dropboxList) {
                mLoading.dismiss();
                sendDataFreshBroadcast();
                Intent data = new Intent();
                data.putParcelableArrayListExtra("KEY_INTENT_MODIFY_DROPBOX_CALLBACK", new ArrayList<>(dropboxList));
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mLoading.dismiss();
                // One server error code gets its own no-right toast, and every other error goes to
                // ErrorHandler.
                if (204003 == errorCode) {
                    ToastUtils.showToast(R.string.no_right_move_file);
                } else {
                    ErrorHandler.handleError(ErrorHandler.ErrorType.Dropbox, errorCode, errorMsg);
                }
            }
        });
    }
}
