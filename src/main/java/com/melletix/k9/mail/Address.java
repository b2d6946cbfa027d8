/*
 * Holds a bare address and an optional display name, and builds them from "Name <user@host>" text.
 * It splits comma or semicolon lists into addresses and writes them back in header form. Equality
 * and hashing use only the address, ignoring case and the name.
 */
package com.melletix.k9.mail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An e-mail address with an optional display name ("Name &lt;user@host&gt;").
 */
public class Address {

    private final String mAddress;
    private final String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        // A null address becomes the empty string, so mAddress is never null and equals, hashCode
        // and toString can use it as is.
        String a = address == null ? "" : address.trim();
        String p = personal;
        // "Name <user@host>" given as the address is split into its two parts.
        int lt = a.lastIndexOf('<');
        int gt = a.lastIndexOf('>');
        // Example: "Bob <b@y>" gives lt 4 and gt 8, so the name is "Bob" and the address is "b@y";
        // a name passed in wins over the one in the text.
        if (lt >= 0 && gt > lt) {
            if (p == null) {
                p = unquote(a.substring(0, lt).trim());
            }
            a = a.substring(lt + 1, gt).trim();
        }
        mAddress = a;
        mPersonal = TextUtils.isEmpty(p) ? null : p;
    }

    private static String unquote(String s) {
        // Strips one pair of surrounding double quotes, so a quoted "Bob" in the text loses its
        // quotes; shorter strings pass unchanged.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /**
     * Splits a list such as "a@x, Bob &lt;b@y&gt;" at the commas that are outside quotes and angle
     * brackets. Empty entries are skipped.
     */
    public static Address[] parse(String list) {
        List<Address> addresses = new ArrayList<>();
        if (list == null) {
            return new Address[0];
        }
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean angle = false;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '<') {
                angle = true;
            } else if (c == '>') {
                angle = false;
            }
            // Separators inside quotes or angle brackets stay in the entry, and a separator that
            // splits is not appended. Example: a@x, "Doe, J" <j@y>; gives a@x and "Doe, J" <j@y>,
            // and the blank tail after the semicolon is dropped.
            if ((c == ',' || c == ';') && !quoted && !angle) {
                add(addresses, current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        add(addresses, current.toString());
        return addresses.toArray(new Address[0]);
    }

    private static void add(List<Address> addresses, String entry) {
        if (!entry.trim().isEmpty()) {
            addresses.add(new Address(entry));
        }
    }

    /** The addresses in header form, joined with ", ". */
    public static String toString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.toString());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Ignores the name and the case of the address; hashCode lowercases the address so that
        // equal addresses share a hash.
        return o instanceof Address && mAddress.equalsIgnoreCase(((Address) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        if (mPersonal != null) {
            return "\"" + mPersonal.replace("\"", "") + "\" <" + mAddress + ">";
        }
        return mAddress;
    }
}
