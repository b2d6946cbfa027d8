package com.melletix.k9.store.ews;

import android.content.Context;

import com.melletix.k9.Account;

import java.io.File;

/**
 * Where an account's local store keeps its files: the database and the attachment folder, on the
 * storage its provider id names (internal app storage, or the external app folder).
 */
public class FileManager {

    private static FileManager instance;

    private final Context mContext;

    private FileManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized FileManager getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new FileManager(context);
        }
        return instance;
    }

    private File getRoot(String providerId) {
        File root = null;
        if (!Account.LOCAL_STORAGE_INTERNAL.equals(providerId)) {
            root = mContext.getExternalFilesDir(null);
        }
        if (root == null) {
            root = mContext.getFilesDir();
        }
        File dir = new File(root, "k9");
        dir.mkdirs();
        return dir;
    }

    public File getDatabase(String accountUuid, String providerId) {
        return new File(getRoot(providerId), accountUuid + ".db");
    }

    /** The folder of the account's attachment files (created when missing). */
    public File getAttachmentDir(String accountUuid, String providerId) {
        File dir = new File(getRoot(providerId), accountUuid + ".db_att");
        dir.mkdirs();
        return dir;
    }
}
