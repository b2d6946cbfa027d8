/*
 * Click listener for the rollback button. It reports the view to MobileDispatcher.monitorListener,
 * then calls onUndoClick, which passes straight to the graffiti view's bd().
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class UndoClickListener implements View.OnClickListener {

    private final ImageEditFragment callbacks;

    private UndoClickListener(ImageEditFragment callbacks) {
        this.callbacks = callbacks;
    }

    public static View.OnClickListener create(ImageEditFragment callbacks) {
        return new UndoClickListener(callbacks);
    }


    @Override
    public void onClick(final View v) {

        List<Object> list = new ArrayList();
        list.add(v);
        // The button is shown only in draw mode, so clicks arrive only while the graffiti view is
        // visible.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/image/fragment/ImageEditFragment$$Lambda$1", "onClick", "onClick(Landroid/view/View;)V");
        this.callbacks.onUndoClick(v);
    }
}
