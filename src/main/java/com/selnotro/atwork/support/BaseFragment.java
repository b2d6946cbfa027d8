package com.selnotro.atwork.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.alertdialog.CommonAlertDialog;
import com.selnotro.atwork.component.alertdialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.support.listener.DataClearListener;
import com.selnotro.atwork.utils.ToastUtils;

/**
 * Base of the app's fragments. mActivity is the host from attach on. A fragment that implements
 * NetworkBroadcastReceiver.NetworkListener or DataClearListener is registered for those events
 * while it exists. Unless mDefaultBehaviorEnabled is off, a fragment hears about withdrawn (undone)
 * messages through onEventReceived while started, and is refreshed when the network changes while
 * it exists (at its next onResume when not in front).
 */
public class BaseFragment extends Fragment {

    /**
     * Local broadcast sent when a message is withdrawn; it carries the EventPost.
     */
    public static final String ACTION_UNDO_MESSAGE = "UNDO_MESSAGE_RECEIVED";

    public Activity mActivity;

    /**
     * Whether the fragment takes part in the app-wide handling: withdrawn messages and refreshes
     * after the network came back. Screens without user data (login) turn it off in onCreate.
     */
    protected boolean mDefaultBehaviorEnabled = true;

    /**
     * Set when the network changed while the fragment was not in front; the next onResume then
     * calls onUiRefresh.
     */
    protected boolean needsRefresh = false;

    private boolean mResumed = false;

    private CommonAlertDialog mEventDialog;

    private final NetworkBroadcastReceiver.NetworkListener mRefreshListener = new NetworkBroadcastReceiver.NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkBroadcastReceiver.NetworkState networkState) {
            if (!mDefaultBehaviorEnabled) {
                return;
            }
            if (mResumed) {
                onUiRefresh();
            } else {
                needsRefresh = true;
            }
        }
    };

    private final BroadcastReceiver mUndoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (null == extras) {
                return;
            }
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof EventPost) {
                    onEventReceived((EventPost) value);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkBroadcastReceiver.addListener(mRefreshListener);
        if (this instanceof NetworkBroadcastReceiver.NetworkListener) {
            NetworkBroadcastReceiver.addListener((NetworkBroadcastReceiver.NetworkListener) this);
        }
        if (this instanceof DataClearListener) {
            AtworkApplication.addDataClearListener((DataClearListener) this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkBroadcastReceiver.removeListener(mRefreshListener);
        if (this instanceof NetworkBroadcastReceiver.NetworkListener) {
            NetworkBroadcastReceiver.removeListener((NetworkBroadcastReceiver.NetworkListener) this);
        }
        if (this instanceof DataClearListener) {
            AtworkApplication.removeDataClearListener((DataClearListener) this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDefaultBehaviorEnabled) {
            LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(mUndoReceiver, new IntentFilter(ACTION_UNDO_MESSAGE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        if (needsRefresh) {
            needsRefresh = false;
            onUiRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(mUndoReceiver);
    }

    /**
     * What the fragment shows may be out of date (see needsRefresh); by default the views are
     * refreshed.
     */
    public void onUiRefresh() {
        refreshView();
    }

    /**
     * Shows the fragment's current state again.
     */
    public void refreshView() {
    }

    /**
     * The back key; true when the fragment handled it. A fragment that does not handle it closes
     * its host.
     */
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * A message was withdrawn. Fragments showing messages check whether it is one of theirs.
     */
    public void onEventReceived(EventPost eventPost) {
    }

    /**
     * The message on screen was withdrawn: says so, and closes the screen once the user confirms.
     * One such dialog is shown at a time.
     */
    protected void handleEvent(final Activity activity, EventPost eventPost) {
        if (null == activity || activity.isFinishing() || null != mEventDialog) {
            return;
        }
        mEventDialog = new CommonAlertDialog(activity, CommonAlertDialog.Style.SIMPLE)
                .setContentRes(R.string.message_undone_tip)
                .hideLeftButton()
                .setPositiveListener(TargetEventForwarder.create(this))
                .setDismissListener(DialogDismissListener.create(this));
        mEventDialog.show();
    }

    void handleDialogConfirm(DialogCallbacks dialogCallbacks) {
        finish();
    }

    void handleDialogDismiss(DialogInterface dialog) {
        mEventDialog = null;
    }

    public void finish() {
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    /**
     * Closes the host; with anim it slides out to the right.
     */
    public void finish(boolean anim) {
        finish();
        if (anim && null != mActivity) {
            mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Starts the screen; with anim it slides in from the right.
     */
    public void launchActivity(Intent intent, boolean anim) {
        startActivity(intent);
        if (anim && null != mActivity) {
            mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    public void toast(int resId) {
        ToastUtils.showToast(resId);
    }

    public void toast(String text) {
        ToastUtils.showToast(text);
    }

    /**
     * A formatted string that also works while the fragment is detached.
     */
    public String getStrings(int resId, Object... formatArgs) {
        return AtworkApplication.getResourceString(resId, formatArgs);
    }
}
