package com.dravaria.link.relay;

import android.content.Context;
import android.text.TextUtils;

import com.dravaria.link.IESSDK;
import com.dravaria.link.IesLog;
import com.dravaria.link.PacketCodec;
import com.selnotro.atwork.infrastructure.beeworks.AppHolder;

import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packet encryption (AES with the provisioned packet key) and the relay settings. The settings
 * come from the settings file: the "link" block may name the SDK parameters (param_emo_tcp_port,
 * param_emo_tcp_addr = the resource id the relay maps targets to); the relay itself is the
 * licence server (server.licenceHost/licencePort), whose port also stands for param_emo_tcp_port.
 */
public final class PacketCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Without a provisioned key (empty) the bytes go as they are.
     */
    public byte[] encrypt(byte[] data, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] decrypt(byte[] data, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            IesLog.error(e);
            return null;
        }
    }

    /**
     * The named SDK parameter; null when it is not set.
     */
    public static String getConfig(Context context, String name) {
        JSONObject link = AppHolder.getInstance().load(context).optJSONObject("link");
        if (link != null && link.has(name)) {
            return link.optString(name);
        }
        if ("param_emo_tcp_port".equals(name)) {
            return String.valueOf(PacketCodec.getServerPort());
        }
        return null;
    }

    static boolean useConfiguredAddress() {
        return !TextUtils.isEmpty(getConfig(IESSDK.getContext(), "param_emo_tcp_addr"));
    }

    /**
     * The first licence server; "" when none is set.
     */
    static String getServerHost() {
        String[] servers = PacketCodec.getServerAddresses();
        return servers.length > 0 ? servers[0] : "";
    }

    static RelayEndpoint getEndpoint() {
        return new RelayEndpoint(getServerHost(), PacketCodec.getServerPort(), IESSDK.getCookie(), !useConfiguredAddress());
    }

    /**
     * The resource id the relay knows the target by; null when none is configured.
     */
    static String getResourceId(String remoteIp, int remotePort) {
        return getConfig(IESSDK.getContext(), "param_emo_tcp_addr");
    }
}
