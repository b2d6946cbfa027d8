package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {

    /**
     * Where a light app's offline package (named by its release key) is unpacked.
     */
    public static String getUnzipDir(Context context, String releaseKey) {
        return new File(FilePaths.getInstance().getFilePath(context), "lightapp" + File.separator + releaseKey).getAbsolutePath();
    }
}
