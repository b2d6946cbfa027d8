/*
 * Click listener for the draw-mode button. Each click first reports the view to
 * MobileDispatcher.monitorListener, then calls ImageEditFragment.onDrawModeClick, which switches
 * only when the fragment is not already drawing and its bitmap has loaded.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class DrawModeClickListener implements View.OnClickListener {

    private final ImageEditFragment callbacks;

    private DrawModeClickListener(ImageEditFragment callbacks) {
        this.callbacks = callbacks;
    }

    public static View.OnClickListener create(ImageEditFragment callbacks) {
        return new DrawModeClickListener(callbacks);
    }


    @Override
    public void onClick(final View v) {

        List<Object> list = new ArrayList();
        list.add(v);
        // The view is passed in a one-element list along with fixed strings that name a class and
        // method. The fragment is called only after this call returns.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/image/fragment/ImageEditFragment$$Lambda$11", "onClick", "onClick(Landroid/view/View;)V");
        this.callbacks.onDrawModeClick(v);
    }
}
