/*
 * Switch listener that calls the chat info fragment's toggleMessageNotice whenever the switch
 * reports a click. It is built only through create.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.component.WorkplusSwitchCompat;

final class MessageNoticeSwitchListener implements WorkplusSwitchCompat.OnNoToggleClickListener {
    private final ChatInfoFragment fragment;

    private MessageNoticeSwitchListener(ChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static WorkplusSwitchCompat.OnNoToggleClickListener create(ChatInfoFragment fragment) {
        return new MessageNoticeSwitchListener(fragment);
    }

    @Override
    public void onClick() {
        // The callback carries no switch state, so the fragment gets none from this call.
        this.fragment.toggleMessageNotice();
    }
}
