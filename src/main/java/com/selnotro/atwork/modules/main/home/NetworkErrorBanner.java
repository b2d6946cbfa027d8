/*
 * Shows one error banner on the main screen for two separate problems, lost network and a broken
 * IM connection, kept as a set of pending error types. Network changes arrive through
 * refreshNetworkStatus, which rechecks connectivity after a delay via DelayedNetworkCheck or
 * DelayedNetworkErrorUpdate. IM changes arrive as local broadcasts sent by broadcastImError and
 * broadcastImRecovered and received once registerImStatusReceiver has run. Every change ends in
 * refreshBanner, which picks the message from the set.
 */
package com.selnotro.atwork.modules.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AtworkConstants;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.modules.main.model.NetworkErrorType;

import java.util.HashSet;
import java.util.Set;

public class NetworkErrorBanner {
    private View ownerView;
    private RelativeLayout networkErrorLayout;
    private TextView networkErrorText;

    /**
     * A set, so repeated reports of the same error count once and a single removal clears it.
     */
    private Set<NetworkErrorType> pendingErrors = new HashSet<>();

    private LocalBroadcastManager imStatusManager;
    private IntentFilter imStatusFilter;
    private BroadcastReceiver imStatusReceiver;
    /**
     * Whether imStatusReceiver is currently registered with imStatusManager, so register and
     * unregister are never called twice in a row.
     */
    private boolean imStatusReceiverRegistered;
    private View.OnAttachStateChangeListener imStatusAttachListener;

    public NetworkErrorBanner(View view) {
        this.ownerView = view;
        this.networkErrorLayout = (RelativeLayout) view.findViewById(R.id.layout_network_error);
        this.networkErrorText = (TextView) view.findViewById(R.id.main_network_error);
    }

    /**
     * Both branches post on a new Handler, which needs a Looper on the calling thread. Posted
     * checks are never cancelled, but each rereads connectivity when it runs.
     */
    public void refreshNetworkStatus(boolean hasNetwork) {
        if (hasNetwork) {
            // Regaining network clears the error at once; the 500 ms recheck can only clear again,
            // never add.
            removeNetworkError();
            new Handler().postDelayed(DelayedNetworkCheck.create(this), 500);
        } else {
            // Losing network shows nothing yet; updateNetworkError adds the error only if still
            // offline ten seconds later, so a drop that ends within that time shows no banner.
            new Handler().postDelayed(DelayedNetworkErrorUpdate.create(this), 10 * 1000);
        }
    }

    /**
     * 检测是否真的有网络
     */
    void clearNetworkErrorIfOnline() {
        if (!NetworkUtils.isNetworkAvailable(AtworkApplication.appContext)) {
            return;
        }
        removeNetworkError();
    }

    /**
     * 检测是否真的没有网络
     */
    void updateNetworkError() {
        if (NetworkUtils.isNetworkAvailable(AtworkApplication.appContext)) {
            removeNetworkError();
            return;
        }
        addNetworkError();
    }

    /**
     * 广播 IM 连接异常
     *
     * @param context Android 上下文
     */
    public static void broadcastImError(Context context) {
        // Local broadcast, reaching receivers in this process registered through
        // registerImStatusReceiver.
        Intent intent = new Intent(AtworkConstants.ACTION_IM_STATUS);
        intent.putExtra(AtworkConstants.EXTRA_IM_STATUS, AtworkConstants.IM_STATUS_ERROR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 广播 IM 连接恢复
     *
     * @param context Android 上下文
     */
    public static void broadcastImRecovered(Context context) {
        Intent intent = new Intent(AtworkConstants.ACTION_IM_STATUS);
        intent.putExtra(AtworkConstants.EXTRA_IM_STATUS, AtworkConstants.IM_STATUS_RECOVERED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void registerImStatusReceiver(Context context) {
        IntentFilter filter = new IntentFilter(AtworkConstants.ACTION_IM_STATUS);

        // Unregisters any receiver left by an earlier call, using the old manager, before the
        // fields are replaced; on the first call the manager is null and this does nothing.
        setImStatusReceiverRegistered(false);
        imStatusManager = LocalBroadcastManager.getInstance(context);
        imStatusFilter = filter;
        imStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(AtworkConstants.EXTRA_IM_STATUS);
                if (AtworkConstants.IM_STATUS_ERROR.equals(status)) {
                    // An IM error is recorded only when the application's network state exists and
                    // reports network; otherwise the report is dropped.
                    if (AtworkApplication.networkState != null) {
                        if (AtworkApplication.networkState.hasNetwork()) {
                            addError(NetworkErrorType.IM_ERROR);
                            refreshBanner();
                        }
                    }
                } else if (AtworkConstants.IM_STATUS_RECOVERED.equals(status)) {
                    // Recovery clears the IM error with no network check.
                    removeError(NetworkErrorType.IM_ERROR);
                    refreshBanner();
                }
            }
        };
        setImStatusReceiverRegistered(true);

        // The attach listener is added once and reused by later calls; it registers the current
        // receiver when the view attaches and unregisters it on detach.
        if (imStatusAttachListener == null) {
            imStatusAttachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    setImStatusReceiverRegistered(true);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    setImStatusReceiverRegistered(false);
                }
            };
            this.ownerView.addOnAttachStateChangeListener(imStatusAttachListener);
        }
    }

    /**
     * Does nothing until a manager exists, or when the requested state already holds.
     */
    private void setImStatusReceiverRegistered(boolean register) {
        if (imStatusManager == null || register == imStatusReceiverRegistered) {
            return;
        }
        if (register) {
            imStatusManager.registerReceiver(imStatusReceiver, imStatusFilter);
        } else {
            imStatusManager.unregisterReceiver(imStatusReceiver);
        }
        imStatusReceiverRegistered = register;
    }

    private void addNetworkError() {
        addError(NetworkErrorType.NETWORK_ERROR);
        refreshBanner();
    }

    private void removeNetworkError() {
        removeError(NetworkErrorType.NETWORK_ERROR);
        refreshBanner();
    }

    private void showImErrorBanner() {
        if (this.networkErrorText != null) {
            this.networkErrorLayout.setVisibility(View.VISIBLE);
            this.networkErrorText.setText(R.string.im_connection_error);
        }
    }

    private void hideErrorBanner() {
        if (this.networkErrorText != null) {
            this.networkErrorLayout.setVisibility(View.GONE);
        }
    }

    private void addError(NetworkErrorType errorType) {
        pendingErrors.add(errorType);
    }

    private void removeError(NetworkErrorType errorType) {
        pendingErrors.remove(errorType);
    }

    /**
     * Network error outranks IM error: with both pending the network message shows, removing only
     * the network error switches the text to the IM message, and an empty set hides the layout.
     */
    private void refreshBanner() {
        boolean shown = false;
        if (pendingErrors.contains(NetworkErrorType.NETWORK_ERROR)) {
            showNetworkErrorBanner();
            shown = true;
        } else if (pendingErrors.contains(NetworkErrorType.IM_ERROR)) {
            showImErrorBanner();
            shown = true;
        }

        if (!shown) {
            hideErrorBanner();
        }
    }

    private void showNetworkErrorBanner() {
        if (this.networkErrorText != null) {
            this.networkErrorLayout.setVisibility(View.VISIBLE);
            this.networkErrorText.setText(R.string.network_error);
        }
    }
}
