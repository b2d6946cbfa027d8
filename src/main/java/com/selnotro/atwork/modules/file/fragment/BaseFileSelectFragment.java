/*
 * Gates the selection of a file that is not yet selected. The limits come from the host
 * FileSelectActivity: a maximum file count, a maximum size for one file and a maximum total size.
 * For the two size limits, -1 means no limit. checkSelectionLimit returns true when the caller
 * must not toggle the file itself, either because a limit toast was shown or because select mode
 * already handled the selection here. Subclasses supply the selected list and the toggle logic by
 * overriding getSelectedFiles and onSelectionChanged; the defaults here return null and do
 * nothing.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ChatFileUtils;
import com.selnotro.atwork.utils.ToastUtils;

import java.util.List;

public abstract class BaseFileSelectFragment extends BaseFragment {

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * In select mode only the total size is checked, and a file that passes is toggled and
     * reported to the activity right here, so true is returned either way. Otherwise the count,
     * single-size and total-size checks run in that order, and only the first one that fails shows
     * its toast. A false result tells the caller to go ahead and toggle.
     */
    protected boolean checkSelectionLimit(FileItem file) {
        if (isSelectMode()) {
            if (isTotalSizeExceeded(file)) {//超过最大限制总大小
                ToastUtils.showToast(getString(R.string.max_total_select_file_size, ChatFileUtils.formatFileSize(getMaxTotalFileSize())));
                return true;
            } else {//处理选中事件
                onSelectionChanged(file);
                ((FileSelectActivity)mActivity).onFileSelected();
                return true;
            }
        } else {
            if (isFileNumLimitReached()) {//超过最大文件数量限制
                ToastUtils.showToast(getString(R.string.max_select_file_num, "" + getMaxFileNum()));
                return true;
            } else if (isSingleFileTooLarge(file)) {//超过单个文件的大小限制
                ToastUtils.showToast(getString(R.string.max_single_select_file_size, ChatFileUtils.formatFileSize(getMaxSingleFileSize())));
                return true;
            } else if (isTotalSizeExceeded(file)) {//超过最大总大小限制
                ToastUtils.showToast(getString(R.string.max_total_select_file_size, ChatFileUtils.formatFileSize(getMaxTotalFileSize())));
                return true;
            }

        }
        return false;
    }

    protected void onSelectionChanged(FileItem file) {
    }

    protected List<FileItem> getSelectedFiles(){
        return null;
    }

    public boolean isSelectMode() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FileSelectActivity) {
            return ((FileSelectActivity) activity).isSelectMode();
        }
        return false;
    }

    /**
     * 文件数量是否达到限制
     */
    private boolean isFileNumLimitReached() {
        // Needs a subclass whose getSelectedFiles returns a list. The test is >=, so reaching the
        // limit already blocks one more file: with a maximum of 9 and 9 selected, this returns
        // true.
        return getSelectedFiles().size() >= getMaxFileNum();
    }

    /**
     * 单个文件大小是否超过限制
     */
    private boolean isSingleFileTooLarge(FileItem file) {
        long max = getMaxSingleFileSize();
        // The test is strictly greater than, so a file exactly at the limit passes.
        return ((-1 != max) && (file.size > max));
    }

    /**
     * 文件总大小是否超过限制
     */
    private boolean isTotalSizeExceeded(FileItem file) {
        long max = getMaxTotalFileSize();
        if (-1 == max) {
            return false;
        }
        // The sizes of everything already selected are summed and the candidate's size is added.
        // Example: 3 MB and 4 MB are selected, the candidate is 2 MB and the maximum is 8 MB; 9 MB
        // is over 8 MB, so this returns true.
        List<FileItem> files = getSelectedFiles();
        long totalSize = 0;
        for (FileItem item : files) {
            totalSize += item.size;
        }
        if ((totalSize + file.size) > max) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * 最大文件数量
     */
    private int getMaxFileNum() {
        // mActivity is cast to FileSelectActivity, so this fragment only works when hosted by that
        // activity.
        return ((FileSelectActivity) mActivity).getMaxFileNum();
    }

    /**
     * 单个文件大小限制
     */
    private long getMaxSingleFileSize() {
        return ((FileSelectActivity) mActivity).getMaxSingleFileSize();
    }

    /**
     * 最大总大小
     */
    private long getMaxTotalFileSize() {
        return ((FileSelectActivity) mActivity).getMaxTotalFileSize();
    }
}
