package com.selnotro.atwork.modules.file.listener;

import android.support.v4.app.Fragment;

/**
 * The screen that hosts the file picker's pages; a page opens the next one through it.
 */
public interface FileHost {
    void changeFragment(Fragment fragment, String tag);
}
