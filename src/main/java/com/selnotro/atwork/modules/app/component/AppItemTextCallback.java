/*
 * Receives a path string through SecureFileHelper's PathCallback and opens it as a web URL on the
 * AppItemView given to create.
 */
package com.selnotro.atwork.modules.app.component;

import com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper;

final class AppItemTextCallback implements SecureFileHelper.PathCallback {
    private final AppItemView appItemView;

    private AppItemTextCallback(AppItemView appItemView) {
        this.appItemView = appItemView;
    }

    public static SecureFileHelper.PathCallback create(AppItemView appItemView) {
        return new AppItemTextCallback(appItemView);
    }

    @Override // com.selnotro.atwork.infrastructure.utils.encryption.SecureFileHelper.PathCallback
    public void onResult(String str) {
        // The result string is forwarded as is, with no null or empty check here.
        this.appItemView.openWebUrl(str);
    }
}
