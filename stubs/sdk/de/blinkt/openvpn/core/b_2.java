/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ConfigParser: reads an .ovpn file (directives, one per line, and inline &lt;tag&gt; blocks) and
 * turns it into a profile. Only the directives a profile here keeps are looked at.
 */
public class b_2 {

    /** ConfigParseError */
    public static class a_2 extends Exception {
        public a_2(String message) {
            super(message);
        }
    }

    private final Map<String, List<String>> options = new LinkedHashMap<>();

    /** parseConfig */
    public void a(Reader reader) throws IOException, a_2 {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder content = new StringBuilder();
                String inner;
                while (true) {
                    inner = in.readLine();
                    if (inner == null) {
                        throw new a_2("No closing tag found for <" + tag + ">");
                    }
                    if (inner.trim().equals("</" + tag + ">")) {
                        break;
                    }
                    content.append(inner).append('\n');
                }
                List<String> args = new ArrayList<>();
                args.add(de.blinkt.openvpn.a_2.INLINE_TAG + content);
                options.put(tag, args);
                continue;
            }
            // Words are split on whitespace and every double quote is dropped, so a quoted
            // argument holding spaces becomes several arguments, whereas the real parser keeps a
            // quoted string whole.
            String[] words = line.split("\\s+");
            List<String> args = new ArrayList<>();
            for (int i = 1; i < words.length; i++) {
                args.add(words[i].replace("\"", ""));
            }
            // the first remote is the one used
            if (!("remote".equals(words[0]) && options.containsKey("remote"))) {
                // A repeated directive other than remote replaces the earlier one here, whereas
                // the real parser keeps every occurrence and turns each remote into its own
                // connection entry.
                options.put(words[0], args);
            }
        }
    }

    /** convertProfile */
    public de.blinkt.openvpn.a_2 aqm() throws a_2 {
        List<String> remote = options.get("remote");
        if (remote == null || remote.isEmpty()) {
            throw new a_2("No remote in config");
        }
        de.blinkt.openvpn.a_2 profile = new de.blinkt.openvpn.a_2();
        profile.mServerName = remote.get(0);
        if (remote.size() > 1) {
            try {
                profile.mServerPort = String.valueOf(Integer.parseInt(remote.get(1)));
            } catch (NumberFormatException e) {
                throw new a_2("Invalid port in remote: " + remote.get(1));
            }
        } else if (first("port") != null) {
            profile.mServerPort = first("port");
        }
        String proto = remote.size() > 2 ? remote.get(2) : first("proto");
        profile.mUseUdp = proto == null || proto.startsWith("udp");
        profile.mCaFilename = first("ca");
        profile.mClientCertFilename = first("cert");
        profile.mClientKeyFilename = first("key");
        profile.mTLSAuthFilename = first("tls-auth");
        profile.mPKCS12Filename = first("pkcs12");
        profile.mCrlFilename = first("crl-verify");
        profile.mAuthUserPass = options.containsKey("auth-user-pass");
        profile.mName = "Imported";
        return profile;
    }

    /** getAuthUserPass: the file (or inline content) auth-user-pass names; null when none. */
    public String aql() {
        return first("auth-user-pass");
    }

    /** useEmbbedUserAuth: the user name and password from the first two lines of the content. */
    public static void a(de.blinkt.openvpn.a_2 profile, String inlineData) {
        String data = de.blinkt.openvpn.a_2.getEmbeddedContent(inlineData);
        String[] parts = data.split("\n");
        if (parts.length >= 2) {
            profile.mUsername = parts[0].trim();
            profile.mPassword = parts[1].trim();
        }
    }

    private String first(String option) {
        List<String> args = options.get(option);
        return args == null || args.isEmpty() ? null : args.get(0);
    }
}
