/*
 * Organization-list callback that forwards the loaded list, raw List type and all, unchanged to
 * WebViewActivity.onOrganizationsResult. Unlike WebViewChatResultListener, it carries no extra
 * state, only the activity given to create.
 */
package com.selnotro.atwork.modules.app.activity;

import com.selnotro.atwork.helper.OrganizationManager;

import java.util.List;

final class WebViewListListener implements OrganizationManager.OrganizationListCallback {
    private final WebViewActivity activity;

    private WebViewListListener(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    public static OrganizationManager.OrganizationListCallback create(WebViewActivity webViewActivity) {
        return new WebViewListListener(webViewActivity);
    }

    @Override
    public void onOrganizationsLoaded(List list) {
        this.activity.onOrganizationsResult(list);
    }
}
