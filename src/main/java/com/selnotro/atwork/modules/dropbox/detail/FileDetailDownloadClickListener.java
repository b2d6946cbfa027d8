/*
 * Forwards a click to the fragment's onDownloadClick after reporting it to MobileDispatcher. The
 * private constructor leaves create as the only factory, and each instance holds its fragment for
 * as long as the listener stays registered.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class FileDetailDownloadClickListener implements View.OnClickListener {
    private final FileDetailFragment fragment;

    private FileDetailDownloadClickListener(FileDetailFragment fileDetailFragment) {
        this.fragment = fileDetailFragment;
    }

    public static View.OnClickListener create(FileDetailFragment fileDetailFragment) {
        return new FileDetailDownloadClickListener(fileDetailFragment);
    }

    @Override
    public void onClick(View view) {
        List arrayList = new ArrayList();
        arrayList.add(view);
        // report the click to the Ixnodor monitoring agent
        MobileDispatcher.monitorListener(arrayList,
                "com/selnotro/atwork/modules/dropbox/fragment/FileDetailFragment$$Lambda$5", "onClick",
                "onClick(Landroid/view/View;)V");

        // Runs after the report, so the click is logged even if onDownloadClick throws.
        this.fragment.onDownloadClick(view);
    }
}
