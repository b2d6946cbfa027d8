/*
 * Click listener for the text-mode button. It reports the view to
 * MobileDispatcher.monitorListener, then calls onTextModeClick, which switches only when the
 * fragment is not already in text mode and its bitmap has loaded.
 */
package com.selnotro.atwork.modules.image.actions;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class TextModeClickListener implements View.OnClickListener {

    private final ImageEditFragment callbacks;

    private TextModeClickListener(ImageEditFragment callbacks) {
        this.callbacks = callbacks;
    }

    public static View.OnClickListener create(ImageEditFragment callbacks) {
        return new TextModeClickListener(callbacks);
    }


    @Override
    public void onClick(final View v) {
        List<Object> list = new ArrayList();
        list.add(v);
        // The monitor call comes first, and the fragment handler runs after it returns.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/image/fragment/ImageEditFragment$$Lambda$12", "onClick", "onClick(Landroid/view/View;)V");
        this.callbacks.onTextModeClick(v);
    }
}
