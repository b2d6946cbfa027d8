/*
 * Lets the user pick files of a cloud disk to send (Send mode), or pick a folder of the user's own
 * disk that one file is saved into (Copy mode). The two newIntent builders fill the extras that
 * onCreate and the base activity read, and a mail attachment's intent is rewritten in place before
 * super.onCreate so it opens the user's own disk in Copy mode. In Send mode, onSendClick hands a
 * copy of selectedFiles to runSaveToDropboxTask on the thread pool, which returns file messages or
 * downloaded FileItems through setResult and finishes on the UI thread. In Copy mode,
 * saveTo(folderId) uploads either mFile or, when mFileUri is set, the copied attachment through
 * saveAttachment. mLoading is shown before each background step and dismissed before any result or
 * error.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingController;
import com.selnotro.atwork.helper.ChatPushService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.modules.dropbox.detail.DropboxFileFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's cloud disk opened from elsewhere: in Send mode to pick files to send (from a chat, a
 * bing, the file picker), in Copy mode to choose the folder a file is saved to (from a chat file,
 * a file of another disk, a mail attachment).
 */
public class SaveToDropboxActivity extends DropboxBaseActivity {

    /**
     * Carries a Dropbox: in Send mode the disk whose files are picked, in Copy mode the file to
     * save.
     */
    private static final String KEY_FILE = "KEY_INTENT_SAVE_DROPBOX";
    /**
     * Its meaning depends on the builder: fromFilePicker for Send mode, fromChat for Copy mode;
     * onCreate reads it into mFlag.
     */
    private static final String KEY_FLAG = "KEY_INTENT_SAVE_FLAG";

    private Dropbox mFile;
    private boolean mFlag;
    private LoadingController mLoading;
    /**
     * Set only for a mail attachment; when it is non-null, saveTo goes to saveAttachment and mFile
     * is not used.
     */
    private Uri mFileUri;
    private String mFileName;

    /**
     * Picks files of the disk that dropbox names (source type, id, domain).
     *
     * @param fromFilePicker the files go back as FileItems downloaded to this device
     *                       (KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL), else as file messages
     *                       (KEY_INTENT_SELECT_DROPBOX_SEND)
     */
    public static Intent newIntent(Context context, Dropbox dropbox, Mode mode, boolean fromFilePicker) {
        // The domain, source id and source type come from dropbox itself, so the picker shows that
        // disk.
        Intent intent = new Intent(context, SaveToDropboxActivity.class);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", dropbox.mDomainId);
        intent.putExtra("KEY_INTENT_SOURCE_ID", dropbox.mSourceId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", dropbox.sourceType);
        intent.putExtra("KEY_INTENT_TITLE", context.getString(R.string.my_dropbox));
        intent.putExtra(KEY_FILE, dropbox);
        intent.putExtra(KEY_FLAG, fromFilePicker);
        intent.putExtra("KEY_INTENT_MODE", mode);
        return intent;
    }

    /**
     * Saves a file (its uploaded media) to a folder of the user's own disk.
     *
     * @param fromChat the name of a chat file still carries its extension
     */
    public static Intent newIntent(Context context, Dropbox dropbox, boolean fromChat) {
        Intent intent = new Intent(context, SaveToDropboxActivity.class);
        // AppConfig.DOMAIN_ID wins when it is set, else the login user's domain; the source is the
        // logged-in user, so this builder only ever targets the user's own disk.
        intent.putExtra("KEY_INTENT_DOMAIN_ID", TextUtils.isEmpty(AppConfig.DOMAIN_ID) ? AccountManager.getInstance().getLoginUserDomainId(context) : AppConfig.DOMAIN_ID);
        intent.putExtra("KEY_INTENT_SOURCE_ID", AccountManager.getInstance().getLoginUserId(context));
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", Dropbox.SourceType.User);
        intent.putExtra("KEY_INTENT_TITLE", context.getString(R.string.save_to_dropbox));
        intent.putExtra(KEY_FILE, dropbox);
        intent.putExtra(KEY_FLAG, fromChat);
        intent.putExtra("KEY_INTENT_MODE", Mode.Copy);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A mail attachment arrives with its own extras and no KEY_INTENT_MODE, so it is turned
        // into a Copy-mode intent here.
        if (intent.getBooleanExtra("KEY_INTENT_FROM_MESSAGE", false)) {
            // a mail attachment (AttachmentView.saveToDropbox): copied to a folder of the user's own disk
            String title = intent.getStringExtra("KEY_INTENT_TITLE");
            // putExtras copies every extra of a fresh Copy intent over this one, including its
            // title, so the caller's title is saved first and put back. The empty Dropbox becomes
            // mFile and the flag is false.
            intent.putExtras(newIntent(this, new Dropbox(), false)).putExtra("KEY_INTENT_TITLE", title);
            mFileUri = intent.getParcelableExtra("KEY_INTENT_FILE_URI");
            mFileName = intent.getStringExtra("KEY_INTENT_FILE_NAME");
        }
        // Runs after the rewrite so the base activity's onCreate reads the rewritten extras.
        super.onCreate(savedInstanceState);
        mFile = getIntent().getParcelableExtra(KEY_FILE);
        mFlag = getIntent().getBooleanExtra(KEY_FLAG, false);
        mLoading = new LoadingController(this);
        // With no mode extra the screen opens in Send mode.
        Mode mode = (Mode) getIntent().getSerializableExtra("KEY_INTENT_MODE");
        if (null == mode) {
            mode = Mode.Send;
        }
        // The selection is emptied before the page is built, so updateSelectedInfo starts from
        // zero.
        selectedFiles.clear();
        List<Fragment> pages = new ArrayList<>();
        // A null folder id opens the top of the disk, and the page is never read-only.
        pages.add(DropboxFileFragment.newInstance(domainId, sourceType, sourceId, mode, null, false));
        setPages(pages);
        setMode(mode);
        updateSelectedInfo();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        sendBtn.setOnClickListener(SaveToDropboxClickListener.create(this));
        backBtn.setOnClickListener(SaveToDropboxBackClickListener.create(this));
        newFolderBtn.setOnClickListener(SaveToDropboxNewFolderClickListener.create(this));
        moveToBtn.setOnClickListener(SaveToDropboxMoveToClickListener.create(this));
        selectFileStatisticsLayout.setOnClickListener(SaveToDropboxBottomBarClickListener.create());
        findViewById(R.id.search_btn).setOnClickListener(SaveToDropboxSearchClickListener.create(this));
        cancelBtn.setOnClickListener(SaveToDropboxDoneClickListener.create(this));
        doneBtn.setOnClickListener(SaveToDropboxSelectAllClickListener.create(this));
    }

    @Override
    public void updateBottomLayouts(Mode mode) {
        super.updateBottomLayouts(mode);
        orgSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the files picked.
     */
    void onSendClick(View view) {
        // An empty selection does nothing, and no loading indicator is shown.
        if (selectedFiles.isEmpty()) {
            return;
        }
        mLoading.show();
        // A copy of selectedFiles is passed, so later changes to the selection on the UI thread do
        // not touch the list being processed.
        ThreadPool.getExecutor().execute(SaveToDropboxLoadTask.create(this, new ArrayList<>(selectedFiles), mLoading));
    }

    /**
     * Off the main thread: the files picked become messages, or (for the file picker) files on
     * this device, which are downloaded first.
     */
    void runSaveToDropboxTask(ArrayList items, final LoadingController loading) {
        final Intent data = new Intent();
        // File-picker case: each file is downloaded now, and files whose download returns false
        // are dropped, so picking 3 with 1 failing returns 2 FileItems.
        if (mFlag) {
            final ArrayList<FileItem> files = new ArrayList<>();
            for (Object item : items) {
                Dropbox dropbox = (Dropbox) item;
                if (ChatPushService.getInstance().downloadNow(this, dropbox)) {
                    files.add(ChatPushService.getInstance().toFileItem(dropbox));
                }
            }
            data.putExtra("KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL", files);
        } else {
            ArrayList<PostMessage> messages = new ArrayList<>();
            for (Object item : items) {
                messages.add(ChatPushService.getInstance().toFileMessage((Dropbox) item));
            }
            data.putExtra("KEY_INTENT_SELECT_DROPBOX_SEND", messages);
        }
        // The result is set and the activity finished on the main thread, after the background
        // loop has built all of data.
        runOnUiThread(() -> {
            loading.dismiss();
            setResult(RESULT_OK, data);
            finish();
        });
    }

    /**
     * Copy mode: saves the file into the folder shown.
     */
    public void saveTo(String folderId) {
        // Checked first, because for an attachment mFile is only the empty Dropbox put there in
        // onCreate.
        if (null != mFileUri) {
            saveAttachment(folderId);
            return;
        }
        if (null == mFile) {
            return;
        }
        // A chat file's name loses its extension before saving: "report.pdf" with extension "pdf"
        // becomes substring(0, 10 - 3 - 1) = "report".
        if (mFlag && !TextUtils.isEmpty(mFile.fileExtension) && null != mFile.mFileName && mFile.mFileName.endsWith("." + mFile.fileExtension)) {
            mFile.mFileName = mFile.mFileName.substring(0, mFile.mFileName.length() - mFile.fileExtension.length() - 1);
        }
        // When the size is over the limit, the method returns before the loading indicator is
        // shown.
        if (ChatPushService.getInstance().isOverUploadLimit(mFile.mFileSize, ChatPushService.getInstance().getUploadLimit(this, sourceId, sourceType))) {
            return;
        }
        mLoading.show();
        ChatPushService.getInstance().saveToDropbox(this, domainId, sourceType, sourceId, folderId, mFile, new ChatPushService.DropboxCallback() {
            @Override
            public void onSuccess(Dropbox dropbox) {
                mLoading.dismiss();
                ToastUtils.showToast(R.string.save_to_dropbox_success);
                // Only on success is the refresh broadcast sent and RESULT_OK returned; on error
                // the screen stays open so another folder can be chosen.
                sendDataFreshBroadcast();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mLoading.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorType.Dropbox, errorCode, errorMsg);
            }
        });
    }

    /**
     * Copy mode for a mail attachment: its content is copied to this device and uploaded into
     * the folder.
     */
    private void saveAttachment(String folderId) {
        // The attachment is copied under mFileName into the user's download path, because
        // uploadFiles takes a FileItem built from a path.
        File file = new File(AccountManager.getInstance().getDownloadPath(this), mFileName);
        mLoading.show();
        ThreadPool.getExecutor().execute(() -> {
            boolean copied;
            // try-with-resources closes the stream on every path; any IOException from opening or
            // copying counts as a failed copy.
            try (InputStream in = getContentResolver().openInputStream(mFileUri)) {
                FileUtils.copyInputStreamToFile(in, file);
                copied = true;
            } catch (IOException e) {
                copied = false;
            }
            // copied is assigned in two branches, so its value is put into a final local that the
            // UI-thread lambda can capture.
            final boolean ok = copied;
            runOnUiThread(() -> {
                mLoading.dismiss();
                if (!ok) {
                    ToastUtils.showToast(R.string.dropbox_upload_fail);
                    return;
                }
                // The size limit is checked after the copy, using the length of the copied file.
                if (ChatPushService.getInstance().isOverUploadLimit(file.length(), ChatPushService.getInstance().getUploadLimit(this, sourceId, sourceType))) {
                    return;
                }
                // The upload is started and the activity finishes at once, without waiting for a
                // callback as saveTo does.
                ChatPushService.getInstance().uploadFiles(this, Collections.singletonList(FileItem.fromPath(file.getPath())), domainId, sourceId, sourceType, folderId);
                sendDataFreshBroadcast();
                setResult(RESULT_OK);
                finish();
            });
        });
    }
}
