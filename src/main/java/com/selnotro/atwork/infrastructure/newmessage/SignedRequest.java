/*
 * Builds the handshake message: create() seeds a random nonce and the current time, the setters
 * fill in credentials, signRequest() signs them, and toPayloadMap() exports every field for
 * sending; isPersistent always returns false for it.
 */
package com.selnotro.atwork.infrastructure.newmessage;

import com.selnotro.atwork.infrastructure.utils.encryption.Base64Codec;
import com.google.gson.annotations.Expose;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 握手协议
 */
public class SignedRequest extends MapPayloadMessage {
    @Expose
    protected String clientId;
    @Expose
    protected String deviceId;
    @Expose
    protected String tenantId;
    @Expose
    protected String secret;
    @Expose
    protected String signature;
    @Expose
    protected long nonce;
    @Expose
    protected long timestamp;



    public static SignedRequest create() {
        SignedRequest result = new SignedRequest();
        // The nonce lies in 0 to 9,999,999.
        result.nonce = new SecureRandom().nextInt(10000000);
        result.timestamp = System.currentTimeMillis();
        return result;
    }

    @Override
    public int getMessageType() {
        return 1;
    }

    @Override
    public boolean isPersistent() {
        // Overrides the AppConfig default, so the handshake is never marked for storage.
        return false;
    }


    @Override
    public Map<String, Object> toPayloadMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("secret", secret);
        map.put("nonce", nonce);
        map.put("signature", signature);
        // The tenant id is sent under the key domainId.
        map.put("domainId", tenantId);
        map.put("clientId", clientId);
        map.put("deviceId", deviceId);
        map.put("timestamp", timestamp);
        return map;
    }

    /**
     * MD5(secret + timestamp + nonce)
     */
    private byte[] sign() {
        try {
            StringBuilder sb = new StringBuilder();
            // Concatenated as decimal text with no separators: secret "abc", timestamp 1000 and
            // nonce 42 give "abc100042"; a null secret appends "null".
            sb.append(secret).append(timestamp).append(nonce);
            String keyToSign = sb.toString();
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            return md5Digest.digest(keyToSign.getBytes(Charset.forName("UTF-8")));

        } catch (NoSuchAlgorithmException ex) {
            // Rethrown unchecked so callers need not handle it.
            throw new RuntimeException(ex);
        }
    }

    public SignedRequest setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public SignedRequest setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public SignedRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SignedRequest setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    /**
     * Call after setSecret: the signature covers secret, timestamp and nonce as they stand at this
     * call, so changing the secret afterwards leaves it out of date.
     */
    public SignedRequest signRequest() {
        this.signature = Base64Codec.encode(sign());
        return this;
    }


}
