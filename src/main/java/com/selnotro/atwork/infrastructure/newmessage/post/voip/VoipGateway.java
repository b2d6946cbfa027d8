/*
 * Holds the media type of a voip meeting gateway. fromMap reads the type from a map, and Gson
 * serializes it under voip_type.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.voip;

import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.newmessage.ChatMessage2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * Media gateway of a voip meeting: {"voip_type": "VOICE" | "VIDEO"}.
 */
public class VoipGateway implements Serializable {

    @Expose
    @SerializedName("voip_type")
    public VoipType mVoipType;

    public static VoipGateway fromMap(Map<String, Object> map) {
        VoipGateway gateway = new VoipGateway();
        String type = ChatMessage2.getString(map, "voip_type");
        // Matching ignores case, so "video" gives VIDEO. A null or any other string leaves
        // mVoipType null.
        gateway.mVoipType = "VIDEO".equalsIgnoreCase(type) ? VoipType.VIDEO : "VOICE".equalsIgnoreCase(type) ? VoipType.VOICE : null;
        return gateway;
    }
}
