/*
 * A SecureFileHelper path callback that fixes the file type at creation. When the path arrives, it
 * opens the file at that path through the fragment as that type.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

final class FileSaveCallback implements SecureFileHelper.PathCallback {

    private final FileDetailFragment fragment;
    private final FileItem.FileType fileType;

    private FileSaveCallback(FileDetailFragment fragment, FileItem.FileType fileType) {
        this.fragment = fragment;
        this.fileType = fileType;
    }

    public static SecureFileHelper.PathCallback create(FileDetailFragment fragment, FileItem.FileType fileType) {
        return new FileSaveCallback(fragment, fileType);
    }

    @Override
    public void onResult(String path) {
        fragment.openFileByType(fileType, path);
    }
}
