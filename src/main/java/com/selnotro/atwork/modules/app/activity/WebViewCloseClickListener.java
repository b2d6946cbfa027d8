/*
 * Binds one WebViewActivity through the static create factory, the only way to build an instance
 * since the constructor is private. It turns each click into a monitored call to the activity's
 * close handler.
 */
package com.selnotro.atwork.modules.app.activity;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * This click listener reports the clicked view to MobileDispatcher first and only then calls
 * activity.onCloseClick.
 */
final class WebViewCloseClickListener implements View.OnClickListener {
    private final WebViewActivity activity;

    private WebViewCloseClickListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public static View.OnClickListener create(WebViewActivity webViewActivity) {
        return new WebViewCloseClickListener(webViewActivity);
    }

    @Override
    public void onClick(View view) {
        // A fresh list per click holds only the view, so no state is shared between clicks.
        List<Object> list = new ArrayList<>();
        list.add(view);
        // The fixed strings name a class, the method onClick and its JVM descriptor for one View
        // argument and a void return; they are the same for every click.
        MobileDispatcher.monitorListener(list, "com/selnotro/atwork/modules/app/activity/WebViewActivity$$Lambda$5",
                "onClick", "onClick(Landroid/view/View;)V");
        this.activity.onCloseClick(view);
    }
}
