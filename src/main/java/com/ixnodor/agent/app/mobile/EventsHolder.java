/*
 * Holds the app context in a static field and derives from it storage, heap, device-memory,
 * version and network facts; collectInfo gathers these with MobileDispatcher's ids and the agent's
 * clock into the MBasic that heads an upload. act must be set before the context-based calls give
 * real values; without it they fall back to the data directory, 0, null or "not connected", and
 * destory clears it again.
 */
package com.ixnodor.agent.app.mobile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.mobile.events.LoadLibNativeCrash;
import com.ixnodor.agent.app.mobile.events.MBasic;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.File;

/**
 * The app context the agent works with, and the device, app and memory facts its records need.
 */
public class EventsHolder {

    public static Context act;

    /**
     * Free bytes on the storage that holds the app's files (and the event database).
     */
    public static long getAvailableInternalMemorySize() {
        try {
            // Without a context the device's data directory is measured instead; usable space
            // counts only what this app may write.
            File dir = act != null ? act.getFilesDir() : Environment.getDataDirectory();
            return dir.getUsableSpace();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Bytes the app's heap can still grow by.
     */
    public static long getAvailableMemSize() {
        Runtime rt = Runtime.getRuntime();
        // Heap limit minus heap in use (allocated minus free inside it); e.g. a 256 MB limit with
        // 100 MB allocated and 40 MB free leaves 256 - 60 = 196 MB.
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
    }

    public static long getCurrAppMemAvail() {
        return getAvailableMemSize();
    }

    public static long getCurrAppMemUsed() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }

    /**
     * Free memory of the device, in bytes.
     */
    public static long freeMem() {
        try {
            // A null act throws here and the catch returns 0, the same as a failed lookup.
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.availMem;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String versionName() {
        try {
            PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected() {
        return activeNetwork() != null;
    }

    private static NetworkInfo activeNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected counts as none.
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The facts that head every upload.
     */
    public static MBasic collectInfo() {
        MBasic info = new MBasic();
        info.app_key = ConfManager.mappInfo.getAppKey();
        info.uid = MobileDispatcher.uid;
        info.dev_val = MobileDispatcher.dev_val;
        info.os_version = Build.VERSION.RELEASE;
        info.sdk_int = Build.VERSION.SDK_INT;
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.cpu_arch = LoadLibNativeCrash.getCpuArchitecture();
        info.package_name = act == null ? null : act.getPackageName();
        info.app_version = act == null ? null : versionName();
        info.channel = MobileDispatcher.getChannel();
        NetworkInfo network = act == null ? null : activeNetwork();
        // Any connected type other than Wi-Fi, Ethernet for example, is reported as "mobile".
        info.network = network == null ? "none" : (network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
        info.session_id = MobileDispatcher.getSessionId();
        // The agent's clock, the same one EventsDatasource stamps stored events with.
        info.timestamp = IxnodorTimer.getIxnodorTimeMilli();
        return info;
    }

    public static void destory() {
        // From here on the context-based methods give their fallback values until act is set
        // again.
        act = null;
    }
}
