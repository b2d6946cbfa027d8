/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * ProfileManager: the imported profiles, each kept in the app's files as "UUID.vp", their list
 * in the preferences "VPNList".
 */
public class o {

    private static final String PREFS = "VPNList";
    private static final String KEY_LIST = "vpnlist";

    private static o sInstance;

    private final Map<String, de.blinkt.openvpn.a_2> profiles = new LinkedHashMap<>();

    /** getInstance */
    public static synchronized o hg(Context context) {
        if (sInstance == null) {
            sInstance = new o();
            sInstance.load(context);
        }
        return sInstance;
    }

    /** addProfile */
    public synchronized void h(de.blinkt.openvpn.a_2 profile) {
        profiles.put(profile.apE().toString(), profile);
    }

    /** saveProfile */
    public void d(Context context, de.blinkt.openvpn.a_2 profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, profile.apE().toString())))) {
            out.writeObject(profile);
        } catch (Exception e) {
            s.c(e);
        }
    }

    /** saveProfileList */
    public synchronized void hj(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_LIST, new HashSet<>(profiles.keySet())).apply();
    }

    /** get: the profile of this UUID, or else the one of this name; null when there is none. */
    public static de.blinkt.openvpn.a_2 cd(Context context, String key) {
        o manager = hg(context);
        synchronized (manager) {
            de.blinkt.openvpn.a_2 profile = manager.profiles.get(key);
            if (profile != null || key == null) {
                return profile;
            }
            for (de.blinkt.openvpn.a_2 candidate : manager.profiles.values()) {
                if (key.equals(candidate.mName)) {
                    return candidate;
                }
            }
            return null;
        }
    }

    private void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> uuids = prefs.getStringSet(KEY_LIST, new HashSet<>());
        for (String uuid : uuids) {
            File f = file(context, uuid);
            if (!f.exists()) {
                continue;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                de.blinkt.openvpn.a_2 profile = (de.blinkt.openvpn.a_2) in.readObject();
                profiles.put(profile.apE().toString(), profile);
            } catch (Exception e) {
                s.c(e);
            }
        }
    }

    private static File file(Context context, String uuid) {
        return new File(context.getFilesDir(), uuid + ".vp");
    }
}
