/*
 * Gson target for a device list. The JSON array under "data" becomes devices, and each element
 * becomes a DeviceInfo whose ids, MAC address and ticket are mapped by SerializedName.
 */
package com.selnotro.atwork.modules.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceListResponse {
    @SerializedName("data")
    public List<DeviceInfo> devices = new ArrayList();

    public static class DeviceInfo implements Serializable {
        @SerializedName("deviceId")

        public String mDeviceId;
        @SerializedName("domainId")

        public String mDomainId;
        @SerializedName("macAddress")

        public String mMacAddress;
        @SerializedName("orgId")

        public String mOrgId;
        @SerializedName("ticket")

        public String mTicket;
        @SerializedName("userId")

        public String mUserId;
    }
}
