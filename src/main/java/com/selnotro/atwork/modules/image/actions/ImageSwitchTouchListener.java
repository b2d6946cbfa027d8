/*
 * Touch listener for an image in ImageViewerFragment. It reports the view and event to
 * MobileDispatcher.monitorListener, then lets the fragment decide the outcome.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ImageSwitchTouchListener implements View.OnTouchListener {

    private final ImageViewerFragment fragment;

    private ImageSwitchTouchListener(ImageViewerFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(ImageViewerFragment fragment) {
        return new ImageSwitchTouchListener(fragment);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        List<Object> list = new ArrayList();
        list.add(view);
        list.add(event);
        // Both the view and the MotionEvent go into the list, in that order.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/image/fragment/ImageSwitchFragment$$Lambda$8", "onTouch", "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // The fragment's return value is passed on unchanged, so onImageTouch alone decides
        // whether the touch is consumed.
        return this.fragment.onImageTouch(view, event);
    }
}
