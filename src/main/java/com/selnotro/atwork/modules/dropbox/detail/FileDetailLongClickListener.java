/*
 * A long-click listener for the file detail photo. It reports the event to
 * MobileDispatcher.monitorListener and returns the fragment's answer.
 */
package com.selnotro.atwork.modules.dropbox.detail;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class FileDetailLongClickListener implements View.OnLongClickListener {

    private final FileDetailFragment fragment;

    private FileDetailLongClickListener(FileDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnLongClickListener create(FileDetailFragment fragment) {
        return new FileDetailLongClickListener(fragment);
    }

    @Override
    public boolean onLongClick(View view) {
        List<Object> args = new ArrayList<>();
        args.add(view);
        com.ixnodor.agent.app.mobile.events.MobileDispatcher.monitorListener(args,"com/selnotro/atwork/modules/dropbox/fragment/FileDetailFragment$$Lambda$12","onLongClick","onLongClick(Landroid/view/View;)Z");
        // Whether the long click counts as consumed is decided entirely by onPhotoLongClick.
        return fragment.onPhotoLongClick(view);
    }
}
