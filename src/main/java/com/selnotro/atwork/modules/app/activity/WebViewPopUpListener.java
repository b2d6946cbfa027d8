/*
 * Pop-up item listener that forwards each selection's title and position to
 * WebViewActivity.onPopItemSelected, together with the PopUpView bound at creation. This lets one
 * activity method tell which pop-up fired.
 */
package com.selnotro.atwork.modules.app.activity;

import com.selnotro.atwork.component.popview.PopUpView;

final class WebViewPopUpListener implements PopUpView.PopItemClickListener {
    private final WebViewActivity activity;
    /**
     * Fixed for the life of the listener, so each PopUpView needs its own instance from create.
     */
    private final PopUpView popUpView;

    private WebViewPopUpListener(WebViewActivity webViewActivity, PopUpView popUpView) {
        this.activity = webViewActivity;
        this.popUpView = popUpView;
    }

    public static PopUpView.PopItemClickListener create(WebViewActivity webViewActivity, PopUpView popUpView) {
        return new WebViewPopUpListener(webViewActivity, popUpView);
    }

    @Override
    public void onItemSelected(String title, int position) {
        this.activity.onPopItemSelected(this.popUpView, title, position);
    }
}
