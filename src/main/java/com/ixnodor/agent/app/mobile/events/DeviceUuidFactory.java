package com.ixnodor.agent.app.mobile.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A stable id for this install: made once from ANDROID_ID (or at random where that is missing or
 * is the known shared value) and kept in shared preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "ixnodor_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String PREFS_DEVICE_VALUE = "device_value";
    /** The ANDROID_ID that many devices of one old model share. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static volatile UUID uuid;
    private static volatile String deviceValue;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                        deviceValue = prefs.getString(PREFS_DEVICE_VALUE, "");
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                deviceValue = androidId;
                            } else {
                                uuid = UUID.randomUUID();
                                deviceValue = "";
                            }
                        } catch (UnsupportedEncodingException e) {
                            uuid = UUID.randomUUID();
                            deviceValue = "";
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).putString(PREFS_DEVICE_VALUE, deviceValue).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    /**
     * The ANDROID_ID the id was made from, or "" for a random id.
     */
    public String getDeviceValue() {
        return deviceValue;
    }
}
