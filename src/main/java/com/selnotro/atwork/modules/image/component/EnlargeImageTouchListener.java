/*
 * Forwards each touch on a view to an ItemEnlargeImageView after reporting it to MobileDispatcher.
 * The static factory binds one image view. onTouch passes the view and event to the monitor as a
 * two-item list, then delegates.
 */
package com.selnotro.atwork.modules.image.component;

import android.view.MotionEvent;
import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class EnlargeImageTouchListener implements View.OnTouchListener {
    private final ItemEnlargeImageView enlargeImageView;

    private EnlargeImageTouchListener(ItemEnlargeImageView enlargeImageView) {
        this.enlargeImageView = enlargeImageView;
    }

    public static View.OnTouchListener create(ItemEnlargeImageView enlargeImageView) {
        return new EnlargeImageTouchListener(enlargeImageView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        list.add(event);
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/image/component/ItemEnlargeImageView$$Lambda$1", "onTouch",
                "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        // The image view's return value decides whether the touch is consumed.
        return enlargeImageView.onTouch(v, event);
    }
}
