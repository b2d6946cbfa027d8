package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils {

    public static Uri getFileUri(Context context, File file) {
        if (24 <= Build.VERSION.SDK_INT) {

            return getProviderUri(context, file);
        }

        return Uri.fromFile(file);
    }

    public static Uri getProviderUri(Context context, File file) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
    }

    private static String getFileProviderAuthority(Context context) {
        // The authority is the app's package name plus ".fileProvider" and must match the provider
        // declared in the manifest; if the package lookup fails, the name is empty and the
        // authority becomes just ".fileProvider".
        return PackageUtils.getPackageName(context) +".fileProvider";
    }
}
