/*
 * A click listener that passes each click's view to MobileDispatcher.monitorListener, along with a
 * class, method name and signature descriptor, and then calls onDownloadClick on the
 * ImageViewerFragment given to create.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ImageSwitchClickListener implements View.OnClickListener {
    private final ImageViewerFragment fragment;

    private ImageSwitchClickListener(ImageViewerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static View.OnClickListener create(ImageViewerFragment fragment) {
        return new ImageSwitchClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        List<Object> args = new ArrayList<>();
        args.add(v);
        MobileDispatcher.monitorListener(args,
                "com/selnotro/atwork/modules/image/fragment/ImageSwitchFragment$$Lambda$1", "onClick",
                "onClick(Landroid/view/View;)V");
        fragment.onDownloadClick(v);
    }
}
