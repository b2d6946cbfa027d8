package com.selnotro.atwork.modules.file.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.modules.file.fragment.FileSelectFragment;
import com.selnotro.atwork.modules.file.fragment.SDCardFilesFragment;
import com.selnotro.atwork.modules.file.listener.FileHost;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.support.FragmentStack;
import com.selnotro.atwork.utils.ChatFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The file picker: recent files first, then the local categories (images, audio, video,
 * downloads, the phone's storage, an SD card) and, when sending, the cloud disk. The files picked
 * go back under GET_FILE_LIST_FLAG. SEND picks files to send, UPLOAD files to upload to the cloud
 * disk; in select mode one tap picks one file and returns.
 */
public class FileSelectActivity extends AtworkBaseActivity implements FileHost {

    public enum FileSelectMode {
        SEND, UPLOAD
    }

    public static final String KEY_MODE = "KEY_FILE_SELECT_MODE";
    public static final String KEY_SELECT_MODE = "KEY_FILE_SELECT_SINGLE";
    public static final String KEY_MAX_COUNT = "KEY_FILE_SELECT_MAX_COUNT";
    public static final String KEY_MAX_SINGLE_SIZE = "KEY_FILE_SELECT_MAX_SINGLE_SIZE";
    public static final String KEY_MAX_TOTAL_SIZE = "KEY_FILE_SELECT_MAX_TOTAL_SIZE";

    /**
     * The files picked so far, shared by every page of the picker.
     */
    public List<FileItem> selectedFileList = new ArrayList<>();

    private FileSelectMode mMode = FileSelectMode.SEND;
    private boolean mSelectMode;
    private FragmentStack mFragmentStack;
    private TextView mTitleView;
    private TextView mSelectedSizeView;
    private Button mSendButton;

    /**
     * @param selectMode one file is picked with one tap (no ticks)
     */
    public static Intent newIntent(Context context, FileSelectMode mode, boolean selectMode) {
        Intent intent = new Intent(context, FileSelectActivity.class);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_SELECT_MODE, selectMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        FileSelectMode mode = (FileSelectMode) getIntent().getSerializableExtra(KEY_MODE);
        if (null != mode) {
            mMode = mode;
        }
        mSelectMode = getIntent().getBooleanExtra(KEY_SELECT_MODE, false);

        mTitleView = (TextView) findViewById(R.id.title_name);
        mSelectedSizeView = (TextView) findViewById(R.id.file_selected_size);
        mSendButton = (Button) findViewById(R.id.send_btn);
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        mSendButton.setOnClickListener(v -> onFileSelected());
        findViewById(R.id.select_file_statistics_layout).setVisibility(mSelectMode ? View.GONE : View.VISIBLE);
        mTitleView.setText(FileSelectMode.UPLOAD.equals(mMode) ? R.string.file_select_upload_title : R.string.file_select_title);

        mFragmentStack = new FragmentStack(this, R.id.file_select_container);
        FileSelectFragment fragment = new FileSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_dropbox_item", FileSelectMode.SEND.equals(mMode));
        fragment.setArguments(args);
        mFragmentStack.replace(fragment, FileSelectFragment.TAG);
        onSelectedFilesChanged();
    }

    @Override
    public void changeFragment(Fragment fragment, String tag) {
        mFragmentStack.add(fragment, tag);
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    public int getMaxFileNum() {
        return getIntent().getIntExtra(KEY_MAX_COUNT, 9);
    }

    /**
     * Bytes; -1: no limit.
     */
    public long getMaxSingleFileSize() {
        return getIntent().getLongExtra(KEY_MAX_SINGLE_SIZE, -1);
    }

    /**
     * Bytes; -1: no limit.
     */
    public long getMaxTotalFileSize() {
        return getIntent().getLongExtra(KEY_MAX_TOTAL_SIZE, -1);
    }

    /**
     * The selection changed: the bottom bar shows its size and count.
     */
    public void onSelectedFilesChanged() {
        long size = 0;
        for (FileItem item : selectedFileList) {
            if (null != item) {
                size += item.size;
            }
        }
        mSelectedSizeView.setText(getString(R.string.already_select, ChatFileUtils.formatFileSize(size)));
        boolean empty = selectedFileList.isEmpty();
        String action = getString(FileSelectMode.UPLOAD.equals(mMode) ? R.string.file_select_upload : R.string.button_send);
        mSendButton.setText(empty ? action : action + "(" + selectedFileList.size() + "/" + getMaxFileNum() + ")");
        mSendButton.setEnabled(!empty);
    }

    /**
     * Returns the files picked.
     */
    public void onFileSelected() {
        if (selectedFileList.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("GET_FILE_LIST_FLAG", new ArrayList<>(selectedFileList));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Back steps out of a folder of the storage first, then closes the page on top; on the first
     * page it closes the picker.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.file_select_container);
        if (current instanceof SDCardFilesFragment && ((SDCardFilesFragment) current).goBack()) {
            return;
        }
        if (!mFragmentStack.navigateBack()) {
            if (current instanceof BaseFragment) {
                finish();
                return;
            }
            super.onBackPressed();
        }
    }
}
