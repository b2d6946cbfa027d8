/*
 * Shows the view when the loaded organization count is above one and hides it otherwise: a count
 * of 2 gives VISIBLE, 1 or 0 gives GONE.
 */
package com.selnotro.atwork.modules.main.home;

import android.view.View;

import com.selnotro.atwork.cache.OrganizationCache;

final class ViewVisibilityListener implements OrganizationCache.CountCallback {
    private final View view;

    private ViewVisibilityListener(View view) {
        this.view = view;
    }

    public static OrganizationCache.CountCallback create(View view) {
        return new ViewVisibilityListener(view);
    }

    @Override
    public void onCountLoaded(int count) {
        this.view.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }
}
