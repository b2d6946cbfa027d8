/*
 * Gson shape of one meeting member: a status string, a gateway object and the user handle.
 * toVoipMeetingMember flattens these into a VoipMeetingMember under a meeting id from the caller.
 * It then calls prepareForVoipSdk unless the configured VoIP SDK type is QSY.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ProductType;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.voip.VoipGateway;
import com.google.gson.annotations.SerializedName;

public class VoipMeetingMemberJson {

    @SerializedName("status")
    public String status;

    @SerializedName("gateway")
    public VoipGateway mGateWay;

    @SerializedName("user")
    public UserHandleInfo user;

    /**
     * Reads user without a null check, so a member JSON lacking "user" throws NullPointerException
     * here.
     */
    public VoipMeetingMember toVoipMeetingMember(String meetingId) {
        VoipMeetingMember voipMeetingMember = new VoipMeetingMember();
        voipMeetingMember.mUserId = user.mUserId;
        voipMeetingMember.mDomainId = user.mDomainId;
        voipMeetingMember.mAvatar = user.mAvatar;
        voipMeetingMember.mShowName = user.mShowName;
        voipMeetingMember.mMeetingId = meetingId;
        voipMeetingMember.mStatus = status;
        // The gateway object is assigned by reference, so the JSON object and the model member
        // share one VoipGateway instance.
        voipMeetingMember.mGateWay = mGateWay;
        // 非 QSY 的 VoIP SDK 需要对成员做额外处理
        if(ProductType.QSY != AppConfig.voipSdkType){
            // AppConfig.voipSdkType is read on each conversion, so the same JSON gives a prepared
            // member for any SDK type other than QSY and an unprepared one for QSY.
            voipMeetingMember.prepareForVoipSdk();
        }
        return voipMeetingMember;
    }
}
