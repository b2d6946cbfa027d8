/*
 * Wraps one FileDetailFragment, fixed by the static factory, as a view click listener. A
 * monitoring report is placed between each click and the fragment's handler.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports each click to the monitoring dispatcher first. The fragment's onOpenWithOthersClick then
 * handles the same view.
 */
final class FileDetailOpenWithOthersClickListener implements View.OnClickListener {

    private final FileDetailFragment fragment;

    private FileDetailOpenWithOthersClickListener(FileDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FileDetailFragment fragment) {
        return new FileDetailOpenWithOthersClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The dispatcher takes the listener's arguments as a list, here only the clicked view; the
        // class, method and descriptor strings beside it are passed as given.
        List<Object> args = new ArrayList<>();
        args.add(view);
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args,"com/selnotro/atwork/modules/dropbox/fragment/FileDetailFragment$$Lambda$11","onClick","onClick(Landroid/view/View;)V");
        // This runs only after monitorListener returns, so an exception thrown there keeps the
        // click from reaching the fragment.
        fragment.onOpenWithOthersClick(view);
    }
    }
