package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnotro.atwork.helper.AppManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

/**
 * Opens a page of a light app's session in the app's web view: the light app (its settings, its
 * organization) is looked up first; without it the page opens as a plain page.
 */
public class LightAppOpener {

    public static void openLightApp(final Context context, ChatSession session, final WebViewControlAction action) {
        AppManager.getInstance().loadAppDetail(context, session.identifier, session.orgId, new AppManager.OnAppLoadedCallback() {
            @Override
            public void onAppLoaded(@NonNull App app) {
                if (app instanceof LightApp) {
                    action.setLightApp((LightApp) app);
                }
                context.startActivity(WebViewActivity.createIntent(context, action));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                context.startActivity(WebViewActivity.createIntent(context, action));
            }
        });
    }
}
