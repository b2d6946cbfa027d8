package com.ixnodor.agent.app.mobile.events;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native crash capture through libIxnodor. nativeInit installs the library's signal handlers,
 * which write a crash to the crash file as three lines: the crash time (ms), the crash line
 * ("signal N (NAME) ...||frame||frame...") and the session as "setup&&start&&id". The next start
 * reads it back (MobileDispatcher.saveNativeData).
 */
public class LoadLibNativeCrash {

    private static final Map<Integer, String> mSIG;

    static {
        Map<Integer, String> sig = new HashMap<Integer, String>();
        sig.put(4, "SIGILL");
        sig.put(5, "SIGTRAP");
        sig.put(6, "SIGABRT");
        sig.put(7, "SIGBUS");
        sig.put(8, "SIGFPE");
        sig.put(11, "SIGSEGV");
        sig.put(13, "SIGPIPE");
        sig.put(16, "SIGSTKFLT");
        mSIG = Collections.unmodifiableMap(sig);
    }

    private static volatile String nativeCrashFile;

    /** Installs the signal handlers of libIxnodor; only called once the library is loaded. */
    public static native void nativeInit(String crashFilePath);

    public static void setNativeCrashFile(String path) {
        nativeCrashFile = path;
    }

    public static Map<Integer, String> getmSIG() {
        return mSIG;
    }

    /**
     * The crash file's three lines, or null when there is no file or no crash in it.
     */
    public static String[] insertFileData() {
        String path = nativeCrashFile;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null && lines.size() < 3) {
                lines.add(line.trim());
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Empties the crash file, which stays for the handlers to write to.
     */
    public static void deleteFileData() {
        String path = nativeCrashFile;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The frames of a crash line: what follows the signal part, one frame per entry.
     */
    public static String[] handleNativeStack(String crashLine) {
        if (crashLine == null) {
            return new String[0];
        }
        String[] parts = crashLine.split("\\|\\|");
        List<String> frames = new ArrayList<String>();
        for (int i = 1; i < parts.length; i++) {
            String frame = parts[i].trim();
            if (frame.length() > 0) {
                frames.add(frame);
            }
        }
        return frames.toArray(new String[frames.size()]);
    }

    /**
     * The frames as one "||"-separated text, as stored in native_track.
     */
    public static String getNativeStack(String[] frames) {
        StringBuilder sb = new StringBuilder();
        for (String frame : frames) {
            sb.append(frame.replace("\"", "'")).append("||");
        }
        return sb.toString();
    }

    public static String getCpuArchitecture() {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return System.getProperty("os.arch", "-");
    }
}
