/*
 * Hands the speech SDK's init result code, unchanged, to the static
 * MsgContentDetailFragment.onSpeechInit.
 */
package com.selnotro.atwork.modules.chat.detail;

import com.iflytek.cloud.InitListener;

final class SpeechInitListener implements InitListener {

    /**
     * Holds no state, so this one eagerly built instance serves every caller.
     */
    private static final SpeechInitListener instance = new SpeechInitListener();

    private SpeechInitListener() {
    }

    public static InitListener getInstance() {
        return instance;
    }

    @Override
    public void onInit(int code) {
        MsgContentDetailFragment.onSpeechInit(code);
    }
}
