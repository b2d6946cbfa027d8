/*
 * Wraps one SDK conference per instance and acts as its event sink. joinConf creates the
 * conference and its audio, video and desktop wrappers on first use, and later calls go through
 * isValid, so they answer -1, 0 or null before any join and after release. Each SDK callback is
 * reposted onto the main looper by post, dropped there if the engine has been released by then,
 * and otherwise forwarded to the VoipCallController singleton. init must run before joinConf,
 * which refuses with -1 while the static context is null.
 */
package com.selnotro.atwork.modules.voip.support.call.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.voip.call.VoipCallController;
import com.selnotro.atwork.modules.voip.support.call.util.UserIdHelper;
import com.tang.gnettangsdk.CGNetTangConference;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;

/**
 * One Tang conference of a call: joins, leaves and ends it, lists its users, and hands its audio,
 * video and desktop sessions out as CallHandler, CameraHandler and DesktopShareView. The SDK's
 * events reach VoipCallController on the main thread, as long as this engine is not released
 * (the controller makes a new engine for each call).
 */
public class VoipEngine implements IGNetTangConferenceSink {

    private static final String TAG = "qsy";

    /**
     * Application context shared by every engine and set by init; joinConf refuses with -1 while
     * it is null.
     */
    private static Context sContext;

    private static String sDataDir;

    /**
     * Main-looper handler used by post, so every controller call happens on the main thread
     * whatever thread the SDK calls back on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the first joinConf; a later join on the same engine reuses this conference and
     * its wrappers.
     */
    private CGNetTangConference mConference;

    private CallHandler mCallHandler;

    private CameraHandler mCameraHandler;

    private DesktopShareView mDesktopShareView;

    /**
     * Volatile because release may run on one thread while posted runnables read the flag on the
     * main thread; once true it is never reset, so a released engine cannot be joined again.
     */
    private volatile boolean mReleased = false;

    /**
     * Once for the app: the context the conferences use, and the SDK's data directory.
     */
    public static void init(Context context, String dataDir) {
        // Falls back to the given context when getApplicationContext returns null, so sContext is
        // null only before init has run.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sDataDir = dataDir;
    }

    /**
     * A conference was joined (or is being joined) and the engine is not released.
     */
    public boolean isValid() {
        // The getters and the leave, end and reconnect calls all go through this, and it turns
        // false after release even though mConference stays set.
        return null != mConference && !mReleased;
    }

    /**
     * Joins the conference the meeting server's join string names; 0 when the join started.
     */
    public int joinConf(String joinString) {
        // A released engine, or an init that never ran, refuses with -1 and creates no conference.
        if (mReleased || null == sContext) {
            return -1;
        }
        // The conference and its three wrappers are created together and only once; a second join
        // reuses them.
        if (null == mConference) {
            mConference = new CGNetTangConference(sContext, this);
            mCallHandler = new CallHandler(mConference.getAudioSession());
            mCameraHandler = new CameraHandler(mConference.getVideoSession());
            mDesktopShareView = new DesktopShareView(mConference.getDesktopSession());
        }
        LogUtil.e(TAG, "join conference (data " + sDataDir + ")");
        // Returns the SDK's result as is; whether the join succeeded arrives later through
        // onConfJoined.
        return mConference.joinConf(joinString);
    }

    public int leaveConf() {
        return isValid() ? mConference.leaveConf() : -1;
    }

    public int endConf() {
        return isValid() ? mConference.endConf() : -1;
    }

    public int reconnectConf() {
        return isValid() ? mConference.reconnectConf() : -1;
    }

    /**
     * The flag is set before the conference is released, so runnables already queued by post see
     * it and do nothing.
     */
    public void release() {
        mReleased = true;
        if (null != mConference) {
            mConference.release();
        }
    }

    public CallHandler getCallHandler() {
        return isValid() ? mCallHandler : null;
    }

    public CameraHandler getCameraHandler() {
        return isValid() ? mCameraHandler : null;
    }

    public DesktopShareView getDesktopShareView() {
        return isValid() ? mDesktopShareView : null;
    }

    public long getUserCount() {
        return isValid() ? mConference.getUserCount() : 0;
    }

    public IGNetTangUser getUserAt(int index) {
        return isValid() ? mConference.getUserByIndex(index) : null;
    }

    public IGNetTangUser getUserByID(long userId) {
        return isValid() ? mConference.getUserByID(userId) : null;
    }

    public IGNetTangUser findUserByName(String name) {
        return isValid() ? mConference.findUserByName(name) : null;
    }

    // ---------------------------------------------------------------- the conference's events

    @Override
    public void onConfJoined(final int status) {
        // On success each user already present is reported as added and the desktop share is
        // checked before the controller hears of the join, so its member list is filled by then;
        // on any other status only onConfJoined(status) is called.
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallController controller = VoipCallController.getInstance();
                if (TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED.swigValue() == status) {
                    // the users already in the conference
                    for (int i = 0; i < getUserCount(); i++) {
                        // Null users are skipped rather than reported under an empty id.
                        IGNetTangUser user = getUserAt(i);
                        if (null != user) {
                            controller.onMemberAdded(UserIdHelper.getUserId(user));
                        }
                    }
                    controller.checkDesktopShare();
                }
                controller.onConfJoined(status);
            }
        });
    }

    @Override
    public void onConfLeft(final int reason) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallController.getInstance().onConfLeft(reason);
            }
        });
    }

    @Override
    public void onUserAdded(final IGNetTangUser user) {
        post(new Runnable() {
            @Override
            public void run() {
                // Adds the member, refreshes its data, then recounts video sharers over all
                // current users.
                VoipCallController.getInstance().onMemberAdded(UserIdHelper.getUserId(user));
                VoipCallController.getInstance().onUserUpdated(user);
                onVideoSharesChanged();
            }
        });
    }

    @Override
    public void onUserRemoved(final IGNetTangUser user) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallController.getInstance().onMemberQuit(UserIdHelper.getUserId(user));
                onVideoSharesChanged();
            }
        });
    }

    @Override
    public void onUserPropertyChanged(final IGNetTangUser user, final String propertyName) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallController controller = VoipCallController.getInstance();
                // isSpeaking is read as an unsigned value: any non-zero counts as speaking, and a
                // missing property counts as not speaking.
                if ("isSpeaking".equals(propertyName)) {
                    CGNetTangVariant speaking = user.getProperty("isSpeaking");
                    controller.setSpeaking(UserIdHelper.getUserId(user), null != speaking && speaking.getUintVal() != 0);
                }
                // Every property change, not only the two handled here, refreshes the user in the
                // controller.
                controller.onUserUpdated(user);
                if ("videoShareStatus".equals(propertyName)) {
                    CGNetTangVariant video = user.getProperty("videoShareStatus");
                    if (null != video && video.getIntVal() != 0) {
                        // the first picture of the user's video: its view loses the cover
                        controller.showSpeakerView(user.getUserID());
                    }
                    // The recount runs for any videoShareStatus change, on or off, so the
                    // controller's count also drops when a user stops sharing.
                    onVideoSharesChanged();
                }
            }
        });
    }

    @Override
    public void onSessionErrorHandle(final CGNetTangSessionErrorInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                VoipCallController.getInstance().onSessionErrorHandle(info);
            }
        });
    }

    @Override
    public void onDesktopShareChanged(final long shareUserId) {
        post(new Runnable() {
            @Override
            public void run() {
                // A share user id of 0 means no one shares; any other id is reported as a share.
                if (0 != shareUserId) {
                    VoipCallController.getInstance().onDesktopShared();
                } else {
                    VoipCallController.getInstance().onDesktopShareStoped();
                }
            }
        });
    }

    /**
     * The number of users sharing video went up or down.
     */
    private void onVideoSharesChanged() {
        // Counts from scratch over all current users instead of adjusting a running total, so a
        // missed or repeated event cannot leave the count off. Example: three users with
        // videoShareStatus 1, 0 and 2 give a count of 2.
        int count = 0;
        for (int i = 0; i < getUserCount(); i++) {
            IGNetTangUser user = getUserAt(i);
            // A null user or a missing property counts as not sharing.
            CGNetTangVariant video = null == user ? null : user.getProperty("videoShareStatus");
            if (null != video && video.getIntVal() != 0) {
                count++;
            }
        }
        VoipCallController.getInstance().onSpeakerCountChanged(count);
    }

    /**
     * mReleased is checked when the runnable runs on the main thread, not when it is queued, so an
     * event queued just before release is dropped.
     */
    private void post(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The start and end calls bracket each posted run, whether or not the event is
                // dropped.
                MobileDispatcher.IxnodorThreadStart();
                if (!mReleased) {
                    runnable.run();
                }
                MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
            }
        });
    }
}
