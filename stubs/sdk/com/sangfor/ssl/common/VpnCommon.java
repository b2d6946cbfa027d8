/*
 * Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl); see com.sangfor.ssl.SangforAuth.
 */
package com.sangfor.ssl.common;

public final class VpnCommon {

    private VpnCommon() {
    }

    /**
     * "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; -1 for text that is no IPv4 address.
     */
    public static long ipToLong(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return -1;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }

    public static String longToIp(long ip) {
        return ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
    }
}
