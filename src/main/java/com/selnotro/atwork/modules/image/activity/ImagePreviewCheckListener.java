/*
 * Turns a CompoundButton check change into a call on ImagePreviewActivity. Each change is first
 * reported to MobileDispatcher.monitorListener with the button and its new state, and is then
 * forwarded to onCheckedStateChanged.
 */
package com.selnotro.atwork.modules.image.activity;

import android.widget.CompoundButton;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

final class ImagePreviewCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final ImagePreviewActivity activity;

    /**
     * Instances come only from create, which hands them out as the plain listener interface.
     */
    private ImagePreviewCheckListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(ImagePreviewActivity activity) {
        return new ImagePreviewCheckListener(activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        List<Object> list = new ArrayList<>();
        list.add(buttonView);
        list.add(Boolean.valueOf(isChecked));
        // The report's argument list holds the button first and the boxed state second, in that
        // order.
        MobileDispatcher.monitorListener(list,
                "com/selnotro/atwork/modules/image/activity/ImagePreviewActivity$$Lambda$1", "onCheckedChanged",
                "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
        activity.onCheckedStateChanged(buttonView, isChecked);
    }
}
