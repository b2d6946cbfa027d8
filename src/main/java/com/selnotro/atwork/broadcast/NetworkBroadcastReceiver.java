/*
 * Turns connectivity broadcasts into one of three network states for in-app listeners. onReceive
 * runs on the main thread, so it only queues a refresh task on ThreadPool's executor.
 * refreshNetworkState reads the state on that worker thread and posts a single delivery to the
 * main looper, where each listener in the static set is called. The listener set is static, so it
 * is shared by every receiver instance, and listeners stay in it until removed.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the connectivity broadcasts. Each one re-reads the network off the main thread and hands
 * the state to every registered listener on the main thread.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public enum NetworkState {
        WIFI,
        MOBILE,
        NONE;

        public boolean hasNetwork() {
            return NONE != this;
        }
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkState networkState);
    }

    /**
     * Copy-on-write set, so add and remove can run from any thread while a delivery loops over a
     * snapshot; a listener added twice is kept once.
     */
    private static final Set<NetworkListener> sListeners = new CopyOnWriteArraySet<>();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void addListener(NetworkListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(NetworkListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Availability is checked first, so WIFI is reported only when the network is available; any
     * other connection counts as MOBILE.
     */
    public static NetworkState getNetworkState(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return NetworkState.NONE;
        }
        return NetworkUtils.isWifiConnected(context) ? NetworkState.WIFI : NetworkState.MOBILE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is passed so the queued task does not keep the broadcast's
        // short-lived context.
        ThreadPool.getExecutor().execute(NetworkRefreshRunnable.create(context.getApplicationContext()));
    }

    static void refreshNetworkState(Context context) {
        // Read on the calling worker thread; the final local is what the posted runnable hands to
        // every listener.
        final NetworkState networkState = getNetworkState(context);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NetworkListener listener : sListeners) {
                    listener.onNetworkChanged(networkState);
                }
            }
        });
    }
}
