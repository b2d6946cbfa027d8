/*
 * Click listener for the yellow swatch. It reports the view to MobileDispatcher.monitorListener,
 * then calls onYellowClick, which stores YELLOW, moves the highlight and applies it to the
 * graffiti view or the selected text.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class YellowClickListener implements View.OnClickListener {

    private final ImageEditFragment callbacks;

    private YellowClickListener(ImageEditFragment callbacks) {
        this.callbacks = callbacks;
    }

    public static View.OnClickListener create(ImageEditFragment callbacks) {
        return new YellowClickListener(callbacks);
    }


    @Override
    public void onClick(final View v) {

        List<Object> list = new ArrayList();
        list.add(v);
        // Like the other swatch listeners, it uses a one-element list holding only the clicked
        // view.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/image/fragment/ImageEditFragment$$Lambda$10", "onClick", "onClick(Landroid/view/View;)V");
        this.callbacks.onYellowClick(v);
    }
}
