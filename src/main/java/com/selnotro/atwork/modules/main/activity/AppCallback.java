/*
 * Turns a positive dialog press into MainActivity.onAppDialogPositive, handing over the chat
 * session and light app captured when the listener was created.
 */
package com.selnotro.atwork.modules.main.activity;

import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.app.LightApp;

final class AppCallback implements DialogCallbacks.PositiveListener {
    private final MainActivity host;
    private final ChatSession appItem;
    private final LightApp lightApp;

    private AppCallback(MainActivity host, ChatSession appItem, LightApp lightApp) {
        this.host = host;
        this.appItem = appItem;
        this.lightApp = lightApp;
    }

    public static DialogCallbacks.PositiveListener create(MainActivity host, ChatSession appItem, LightApp lightApp) {
        return new AppCallback(host, appItem, lightApp);
    }

    @Override
    public void onAction(DialogCallbacks dialogCallbacks) {
        // The order is session, app, callbacks; the fields are final, so one listener always
        // reports the same session and app.
        host.onAppDialogPositive(appItem, lightApp, dialogCallbacks);
    }
}
