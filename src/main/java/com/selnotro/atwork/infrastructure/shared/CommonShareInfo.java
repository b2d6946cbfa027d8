package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * State kept outside the app's backed-up data. Preferences (and with them a stored login) can come
 * back from a backup into a fresh install; the mark file in the no-backup directory cannot.
 */
public class CommonShareInfo {

    private static final String INSTALL_MARK = "install_mark";

    private static final CommonShareInfo sInstance = new CommonShareInfo();

    public static CommonShareInfo getInstance() {
        return sInstance;
    }

    /**
     * True once on the first start of an install: any login found then was not made on this
     * install and has to be cleared. The mark written here makes later starts answer false.
     */
    public synchronized boolean needClearLoginInfo(Context context) {
        File mark = new File(context.getNoBackupFilesDir(), INSTALL_MARK);
        if (mark.exists()) {
            return false;
        }
        try {
            mark.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
