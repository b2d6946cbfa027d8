package com.selnotro.atwork.modules.chat.messaging;

import android.content.Context;

import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;
import com.selnotro.atwork.infrastructure.utils.AudioRouteUtils;

/**
 * Where voice messages play: the speaker (default) or the earpiece, as the user chose in the
 * message menu (stored per user by {@link OrgManager#setSpeakerMode}).
 */
public class VoiceModeHelper {

    private static final VoiceModeHelper sInstance = new VoiceModeHelper();

    public static VoiceModeHelper getInstance() {
        return sInstance;
    }

    /**
     * True when voice messages play on the speaker; {@code defaultSpeaker} is used when no user
     * is logged in.
     */
    public static boolean isVoiceModeOpen(Context context, boolean defaultSpeaker) {
        try {
            return OrgManager.getInstance().isSpeakerMode(context);
        } catch (RuntimeException e) {
            return defaultSpeaker;
        }
    }

    public static void setSpeakerMode(Context context, boolean speaker) {
        OrgManager.getInstance().setSpeakerMode(context, speaker);
        getInstance().applyVoiceMode(context);
    }

    /**
     * Routes audio the way the stored choice says.
     */
    public void applyVoiceMode(Context context) {
        if (isVoiceModeOpen(context, true)) {
            AudioRouteUtils.enableSpeaker(context);
        } else {
            AudioRouteUtils.disableSpeaker(context);
        }
    }
}
