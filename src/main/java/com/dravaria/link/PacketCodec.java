/*
 * Packs integers and chars into big-endian byte arrays and reads them back, inflates deflated
 * data, formats bytes as hex, finds the device's IPv4 address and reads the licence servers from
 * AppConfig. The current licence and the last probe time live in a private shared-preferences
 * file; both need IESSDK.init first, since without its context reads give "" and writes are
 * dropped.
 */
package com.dravaria.link;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.support.AppConfig;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Byte order (big-endian, as on the wire), compression and the SDK's small stored state (the
 * current licence, the last probe time). The licence servers are the settings file's
 * server.licenceHost (comma-separated for several) and server.licencePort.
 */
public final class PacketCodec {

    private static final String PREFS = "ies_sdk";
    private static final String KEY_LICENSE = "license";
    private static final String KEY_LAST_PROBE = "last_probe_time";

    private PacketCodec() {
    }

    public static byte[] intToBytes(int value) {
        // The most significant byte comes first, e.g. 0x01020304 gives {1, 2, 3, 4}; each cast
        // keeps only the low eight bits of its shift.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    public static byte[] charToBytes(char value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i takes the bits from 56 - 8i up, so i = 0 is the top byte and i = 7 the
            // lowest.
            bytes[i] = (byte) (value >>> (56 - 8 * i));
        }
        return bytes;
    }

    public static int readInt(byte[] bytes, int offset) {
        // Each byte is masked with 0xff so a negative byte does not sign-extend; e.g. {0xff, 0, 0,
        // 1} gives 0xff000001, a negative int. The array must hold offset + 4 bytes.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static short readShort(byte[] bytes, int offset) {
        // The short cast keeps the sign: {0xff, 0xfe} gives -2, while readChar on the same bytes
        // gives 0xfffe.
        return (short) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
    }

    public static char readChar(byte[] bytes, int offset) {
        return (char) (((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff));
    }

    /**
     * Inflates what LicPacket deflated; null for data that is not deflated.
     */
    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Zero output while the inflater wants more input or a preset dictionary means the
                // data is cut short or needs a dictionary; stopping here avoids an endless loop
                // and returns what was inflated so far.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            IesLog.error(e);
            return null;
        } finally {
            // Frees the inflater's native memory on every path, the error return included.
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * Hex, e.g. {0x0a, 0xff} gives "0aff".
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble is masked after the shift because a negative byte sign-extends;
            // forDigit gives lowercase digits.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    /**
     * This device's first non-loopback IPv4 address, or the loopback address when it has none.
     */
    public static String getLocalAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped; the first match in the
                // system's listing wins.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            IesLog.error(e);
        }
        // Also reached when enumerating the interfaces fails, after the error is logged.
        return "127.0.0.1";
    }

    /**
     * The licence servers of the settings file; empty when none is set.
     */
    public static String[] getServerAddresses() {
        List<String> servers = new ArrayList<>();
        // Entries are trimmed and blank ones dropped, so "a, ,b" gives {"a", "b"}.
        if (!TextUtils.isEmpty(AppConfig.LICENCE_HOST)) {
            for (String host : AppConfig.LICENCE_HOST.split(",")) {
                if (!TextUtils.isEmpty(host.trim())) {
                    servers.add(host.trim());
                }
            }
        }
        return servers.toArray(new String[0]);
    }

    public static int getServerPort() {
        return AppConfig.LICENCE_PORT;
    }

    /**
     * Case-insensitive exact match against the trimmed list, which is read again on each call.
     */
    public static boolean isServerAddress(String host) {
        for (String server : getServerAddresses()) {
            if (server.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The licence the server granted last, "" while there is none. It goes with each licence
     * request.
     */
    public static String getCurrentLicense() {
        Context context = IESSDK.getContext();
        return context == null ? "" : prefs(context).getString(KEY_LICENSE, "");
    }

    static void setCurrentLicense(String license) {
        Context context = IESSDK.getContext();
        if (context != null) {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so a following getCurrentLicense already sees the new licence.
            prefs(context).edit().putString(KEY_LICENSE, license).apply();
        }
    }

    public static void setLastProbeTime(long time) {
        Context context = IESSDK.getContext();
        if (context != null) {
            prefs(context).edit().putLong(KEY_LAST_PROBE, time).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        // The one "ies_sdk" file holds both the licence and the probe time.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
