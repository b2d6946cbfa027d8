/*
 * Ties one bitmap and its saveable flag to a view's long clicks, and hands each click to
 * ImageLongPressHandler.onImageLongClick. That method's boolean becomes this listener's return
 * value, which tells Android whether the event was consumed. Before forwarding, each click reports
 * the clicked view to MobileDispatcher.monitorListener.
 */
package com.selnotro.atwork.modules.image.actions;

import android.graphics.Bitmap;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ImageLongClickListener implements View.OnLongClickListener {
    private final ImageLongPressHandler imageLongPressHandler;
    private final Bitmap bitmap;
    /**
     * This flag is passed unchanged, together with the bitmap, to onImageLongClick on every click.
     */
    private final boolean saveable;

    private ImageLongClickListener(ImageLongPressHandler imageLongPressHandler, Bitmap bitmap, boolean saveable) {
        this.imageLongPressHandler = imageLongPressHandler;
        this.bitmap = bitmap;
        this.saveable = saveable;
    }

    public static View.OnLongClickListener create(ImageLongPressHandler imageLongPressHandler, Bitmap bitmap, boolean saveable) {
        return new ImageLongClickListener(imageLongPressHandler, bitmap, saveable);
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        // monitorListener receives the callback's arguments as a list, and here that list holds
        // only the clicked view.
        List<Object> arrayList = new ArrayList<>();
        arrayList.add(view);
        // The last string is the JVM descriptor of onLongClick: one View parameter and a boolean
        // result.
        MobileDispatcher.monitorListener(arrayList, "com/selnotro/atwork/modules/image/fragment/ImagePreviewFragment$ImagePagerAdapter$1$$Lambda$1", "onLongClick", "onLongClick(Landroid/view/View;)Z");
        // Returning true marks the long click as consumed for Android's event handling.
        return this.imageLongPressHandler.onImageLongClick(this.bitmap, this.saveable, view);
    }
}
