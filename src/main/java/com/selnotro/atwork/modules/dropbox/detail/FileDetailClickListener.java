/*
 * A click listener for the file detail screen. It reports each click to
 * MobileDispatcher.monitorListener and then lets the fragment handle the download pause action.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class FileDetailClickListener implements View.OnClickListener {

    private final FileDetailFragment fragment;

    private FileDetailClickListener(FileDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FileDetailFragment fragment) {
        return new FileDetailClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is wrapped in an argument list together with a fixed descriptor string
        // for the monitor report.
        List<Object> args = new ArrayList<>();
        args.add(view);
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args,"com/selnotro/atwork/modules/dropbox/fragment/FileDetailFragment$$Lambda$10","onClick","onClick(Landroid/view/View;)V");
        fragment.onDownloadPauseClick(view);
    }
    }
