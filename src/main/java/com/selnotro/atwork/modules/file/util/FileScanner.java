/*
 * Builds the local file list by walking three roots: the app file path, the file cache path and
 * the logged-in user's file path. Every regular file found at any depth becomes a FileItem. The
 * combined list is then sorted newest first by FileModifiedComparator, so the final order does not
 * depend on which root a file came from.
 */
package com.selnotro.atwork.modules.file.util;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.file.FileItem;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileScanner {

    public static List<FileItem> listLocalFiles() {
        Context context = AtworkApplication.appContext;
        List<FileItem> files = new ArrayList<FileItem>();
        collectFiles(files, FilePaths.getInstance().getFilePath(context));
        collectFiles(files, FilePaths.getInstance().getFileCachePath(context));
        collectFiles(files, FilePaths.getInstance().getUserFilePath(AccountManager.getInstance().getLoginUserId(context)));
        // The sort runs once, after all three roots have been collected.
        Collections.sort(files, FileModifiedComparator.getInstance());
        return files;
    }

    private static void collectFiles(List<FileItem> files, String path) {
        File[] children = new File(path).listFiles();
        // listFiles returns null when the path does not exist or is not a directory, so such a
        // root adds nothing instead of failing.
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isFile()) {
                files.add(FileItem.fromPath(f.getPath()));
            } else {
                collectFiles(files, f.getPath());
            }
        }
    }
}
