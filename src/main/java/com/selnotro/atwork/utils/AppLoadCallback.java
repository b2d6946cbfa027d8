/*
 * Forwards a loaded default app to one account's email chat. create binds the account id, and
 * onLoaded passes that id and the app to EmailUtils.sendToEmailChat.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.loader.AppLoader;

final class AppLoadCallback implements AppLoader.DefaultAppCallback {

    private final String accountId;

    private AppLoadCallback(String accountId) {
        this.accountId = accountId;
    }

    public static AppLoader.DefaultAppCallback create(String accountId) {
        return new AppLoadCallback(accountId);
    }

    @Override
    public void onLoaded(App app) {
        // A null app means nothing is sent.
        if (app != null) {
            EmailUtils.sendToEmailChat(this.accountId, app);
        }
    }
}
