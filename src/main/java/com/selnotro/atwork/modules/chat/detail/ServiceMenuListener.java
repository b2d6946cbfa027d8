/*
 * Turns a click in ServiceMenuView into ChatDetailFragment.onLinkTranslateDismiss; nothing from
 * the callback is forwarded.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.modules.chat.component.ServiceMenuView;

final class ServiceMenuListener implements ServiceMenuView.InputModelListener {

    private final ChatDetailFragment fragment;

    private ServiceMenuListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static ServiceMenuView.InputModelListener create(ChatDetailFragment fragment) {
        return new ServiceMenuListener(fragment);
    }

    @Override
    public void onServiceViewClick() {
        fragment.onLinkTranslateDismiss();
    }
}
