package com.ixnodor.agent.app.util;

import java.net.URL;

public class StringUtil {

    /**
     * The host of a URL; a value without a scheme is read as "host[:port][/path]".
     */
    public static String getDomain(String url) {
        if (url == null) {
            return "";
        }
        try {
            String host = new URL(url).getHost();
            if (host != null && host.length() > 0) {
                return host;
            }
        } catch (Exception e) {
        }
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int end = rest.length();
        for (char c : new char[]{'/', ':', '?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    /**
     * Whether the two URLs (or hosts) name the same host.
     */
    public static boolean hasDomain(String url, String other) {
        String a = getDomain(url);
        String b = getDomain(other);
        return a.length() > 0 && a.equalsIgnoreCase(b);
    }
}
