/*
 * Collects mobile telemetry (activity lifecycle timings, UI events, HTTP transactions, interaction
 * traces and native crash records), stores each event as text with its type in a local SQLite
 * store through EventsDatasource, and uploads stored rows in gzip-compressed batches. An init path
 * (IxnodorInit, or the activity hook when init has not run) opens the store, starts this class as
 * a daemon upload thread next to monitor threads, and fetches a server config that switches
 * optional collectors on. Every field is static and shared by the app threads that report events,
 * the fixed thread pool that builds HTTP records, and the upload loop in run(). dbinsert stores
 * nothing until init has started the dispatcher thread and opened the database, so events reported
 * before that are dropped.
 */
package com.ixnodor.agent.app.mobile.events;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.intercept.InterceptHelper;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.g2.AnrListener;
import com.ixnodor.agent.app.mobile.g2.Ixnodor_trace;
import com.ixnodor.agent.app.mobile.g2.HttpNativeCollection;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.ViewHelper;
import com.ixnodor.agent.app.socket.SocketClient;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;
import com.ixnodor.agent.app.util.StringUtil;
import com.ixnodor.agent.app.util.UploadUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.client.HttpResponseException;

/**
 * Runs as the single upload thread: only one instance is created, by init or
 * mainActivityOnCreateCaughtException, and its run() loop uploads on the server-configured
 * interval for the life of the process.
 */
public class MobileDispatcher extends Thread {

    //线程池
    public static final int THREAD_POOL_COUNT = 20;

    /**
     * Device identifier string set by initUUID on every init call and attached to the custom user
     * record when sendUserInfo uploads it.
     */
    public static String uid;
    public static String dev_val;
    public static String mac_addr;

    /**
     * Event store opened once, on the first init; dbinsert, the batch upload path and
     * saveNativeData all assume it is non-null after that.
     */
    public static EventsDatasource db;

    public static DeviceUuidFactory duf;

    /**
     * Created on the first init; insertActivityLifeCycleMethod calls it without a null check, so
     * it relies on enterActivityLifeCycleMethod having triggered init first.
     */
    public static SessionObserver sessionObserver;
    /**
     * Timestamp of the most recent init call; it is the time of the Startup event and the start of
     * the startup row written when the main entry activity reaches onResume.
     */
    public static long mainStartedMilli = 0L;

    //声明一个静态对象
    private static MobileDispatcher mobileDispatcher;


    /**
     * Set by the static block when libIxnodor loads; it gates native crash capture and the 4 s
     * wait in insertHttp for native network timings.
     */
    public static boolean isLoadLib = false;
    /**
     * Each of these flags makes initNativeCrashAndCurl start its collector at most once, although
     * that method runs at init and again after every successful config fetch.
     */
    public static boolean isNativeCrashInit = false;
    public static boolean isLiveLoadLib = false;
    public static boolean isLiveLoadInit = false;
    public static boolean isCurlstart = false;

    /**
     * Watcher on /data/anr/, created and started only by the first initAnr call.
     */
    private static AnrListener mAnrFileListener = null;


    static {
        // Loads the native libraries once, when the class is first used. libIxnodor is tried
        // only on API 5 through 24. isLoadLib records the result and gates native crash capture
        // and the 4 s wait for native HTTP timings. UnsatisfiedLinkError is an Error, so the Error
        // branches keep a missing library from failing class initialisation.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                System.loadLibrary("Ixnodor");
                isLoadLib = true;
                Log.i("[IXNODOR]", "Load libIxnodor.so successfully");
            } else {
                Log.e("[IXNODOR]", "Does not support the NDK in API " + Build.VERSION.SDK_INT);
            }
        } catch (UnsatisfiedLinkError e) {
            isLoadLib = false;
            e.printStackTrace();
            Log.e("[IXNODOR]", "Load libIxnodor.so unsuccessfully");
        } catch (Exception e) {
            isLoadLib = false;
            e.printStackTrace();
            Log.e("[IXNODOR]", "Load libIxnodor.so unsuccessfully");
        } catch (Error e) {
            isLoadLib = false;
            e.printStackTrace();
            Log.e("[IXNODOR]", "Load libIxnodor.so unsuccessfully");
        }

        // libIxnodorLive is tried on every API level; isLiveLoadLib gates the live collector.
        try {
            System.loadLibrary("IxnodorLive");
            isLiveLoadLib = true;
            Log.i("[IXNODOR]", "Load libIxnodorLive.so successfully");
        } catch (UnsatisfiedLinkError e) {
            isLiveLoadLib = false;
            Log.e("[IXNODOR]", "Load libIxnodorLive.so unsuccessfully");
        } catch (Exception e) {
            isLiveLoadLib = false;
            Log.e("[IXNODOR]", "Load libIxnodorLive.so unsuccessfully");
        } catch (Error e) {
            isLiveLoadLib = false;
            Log.e("[IXNODOR]", "Load libIxnodorLive.so unsuccessfully");
        }
    }



    //每批发送数据量
    private static final int SEND_BATCH_DATA_NUM = 20;
    //内存剩余量的阈值
    private static final long MEM_UNUSED_SIZE = 1 * 1024 * 1024;
    /**
     * dbinsert and sendData require at least 1 MiB of available memory; when free internal storage
     * is below this 5 MiB, dbinsert sends the event straight to the server instead of storing it.
     */
    private static final long DISK_UNUSED_SIZE = 5 * 1024 * 1024;

    /**
     * Tuning for partial uploads off WiFi, used by sendData: the share of rows to send, the row
     * count above which the overflow formula applies, and the count at or below which a fixed 5
     * batches are sent.
     */
    private static final double SEND_DATA_PERCENT = 0.6;
    private static final int SQLITE_DATA_NUM = 10000;
    private static final int SEND_ONCE_DATA_NUM = 100;
    /**
     * Milliseconds insertHttp waits, when the native library is loaded, before matching a request
     * against native timing entries.
     */
    public static final long HTTP_SLEEP_TIME = 4000;

    /**
     * 1 until the first successful upload from a device without the marker file; sent as is_new
     * with each batch.
     */
    public static int newUser = 1;

    /**
     * Holds the server switches read in this class (upload interval, WiFi and free-time modes,
     * crash, curl and live collectors); refreshed by getSharedPreference() at init and replaced by
     * parse() when getServerConfig succeeds.
     */
    public static MServerConfig mServerConfig = null;


    /**
     * Becomes true at the end of the first init; it keeps one-time setup (database, session
     * observer, crash handling, startup event, first upload) from running again on later init
     * calls.
     */
    private static boolean created = false;

    /**
     * Application context kept from the first init; used for the WiFi check, the native crash file
     * location and the new-user preference.
     */
    public static Context mAPPContext = null;

    public static AndroidCpuMemMonitor cpuMemMonitor = null;

    /**
     * onCreate row waiting for the matching onStart, which sets its final duration and stores it;
     * a new onCreate discards any row still pending.
     */
    private static MViewController mc_oncreate = null;

    /**
     * Runs HTTP record building and direct sends; since insertHttp can hold a worker for 4 s, at
     * most 20 such tasks make progress at once and the rest queue.
     */
    public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(THREAD_POOL_COUNT);
    public static ExecutorService fixedNativeThreadPool = Executors.newFixedThreadPool(4);

    /**
     * Native network timing entries matched against finished requests in getHttpNativeInfo, where
     * each read and removal inside the loop is done under httpNativeLock.
     */
    public static List<MHttpNative> mHttpNative = new ArrayList<MHttpNative>();
    public static Object httpNativeLock = new Object();

    /**
     * Stays empty until setChannel accepts a non-empty value.
     */
    private static String appChannel = "";

    /**
     * Custom user record uploaded by sendUserInfo after a successful data upload; null means there
     * is nothing to send.
     */
    private static MUserinfo user_info = null;

    public static final String CRASH_DEFAULT = "-";


    /**
     * Replaces any earlier record; the new one goes out after the next successful batch upload,
     * with the app key and uid filled in at that moment.
     */
    public static void setCustomUserInfo(String id, Map<String, String> ext_user_info) {
        user_info = new MUserinfo();
        user_info.id = id;
        user_info.ext_user_info = ext_user_info;
    }

    /**
     * Rejects null or empty input and keeps the previous channel, returning false.
     */
    public static boolean setChannel(String gatherChannel) {
        if (gatherChannel != null && !gatherChannel.isEmpty()) {
            appChannel = gatherChannel;
            return true;
        } else {
            return false;
        }
    }

    public static String getChannel() {
        return appChannel;
    }

    /**
     * Returns an empty string until init has created the session observer.
     */
    public static String getSessionId() {
        if (sessionObserver != null) {
            return sessionObserver.getSessionId();
        }
        return "";
    }

    public static boolean isInitFinished() {
        return created;
    }


    /**
     * Only calls before init has finished do anything, and the application context is passed on so
     * init never keeps a reference to an Activity.
     */
    public static void IxnodorInit(Context act) {
        if (!created) {
            init(act.getApplicationContext());
        }
    }

    /**
     * The app key gates every upload and the config fetch: while it is null or empty, batches are
     * not sent and deleteCommentsByTime prunes the store instead. The debug flag also switches
     * CLog output.
     */
    public static void setIxnodorAppKey(String appkey, boolean isDebug) {
        ConfManager.mappInfo.setAppKey(appkey);
        ConfManager.debug.set(isDebug);
        CLog.setDebug(isDebug);
    }

    /**
     * currViewClassName is attached to interaction events; previousActivityClassName becomes
     * previous_class of the next onCreate row.
     */
    public static String currViewClassName = "";
    public static String previousActivityClassName = "";

    /**
     * Set by enterActivityLifeCycleMethod and read by insertActivityLifeCycleMethod as the start
     * of the same callback, so for each callback the two must be called in that order.
     */
    private static long enter_time = 0L;


    /**
     * Called at the start of an activity callback. If init has not run yet, it initialises from
     * this activity first, so the session observer and database exist before any lifecycle row is
     * recorded. action must be non-null whenever act is non-null.
     */
    public static void enterActivityLifeCycleMethod(final Activity act, String action) {
        if (!created) {
            mainActivityOnCreateCaughtException(act);
        }
        enter_time = IxnodorTimer.getIxnodorTimeMilli();

        if (act != null && action.equals("onCreate")) {
            currViewClassName = (act.getClass().getName() != null) ? act.getClass().getName() : "";
            CLog.i("[IXNODOR]", "Current View ClassName : " + currViewClassName);
        }
    }

    /**
     * Rebuilds the pool only if the field has been set to null; callers invoke it right before
     * execute.
     */
    public static void initThreadPool() {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(THREAD_POOL_COUNT);
        }
    }


    /**
     * Storage decision made on each call: disk of at least 5 MiB and memory of at least 1 MiB
     * stores the row; low disk with enough memory uploads just this event on the pool without
     * storing it; low memory drops it. Exceptions and errors are swallowed, so callers never see a
     * failure.
     */
    public static void dbinsert(String content, String eventType) {
        // Nothing happens before init has started the dispatcher thread and opened the database.
        if (mobileDispatcher != null) {


            if (db != null) {
                try {
                    if (EventsHolder.getAvailableInternalMemorySize() >= DISK_UNUSED_SIZE) {//剩余磁盘大于5兆
                        if (EventsHolder.getAvailableMemSize() >= MEM_UNUSED_SIZE) {//剩余内存大于1兆
                            db.insert(content, eventType);
                            CLog.i("[IXNODOR]", "Data is collected successfully.");
                        } else {
                            CLog.w("[IXNODOR]", "There is not enough available memory.");
                        }
                    } else {
                        if (EventsHolder.getAvailableMemSize() >= MEM_UNUSED_SIZE) {//剩余内存大于1兆
                            CLog.w("[IXNODOR]", "There is not enough available internal storage.");
                            CLog.i("[IXNODOR]", "Send data immediately.");
                            try {
                                initThreadPool();
                                // directThread takes the type first, matching the argument order
                                // of directSendData(eventType, eventData).
                                Runnable task = new directThread(eventType, content);
                                fixedThreadPool.execute(task);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        } else {
                            CLog.w("[IXNODOR]", "There is not enough available memory and not enough available storage.");
                        }
                    }
                } catch (Exception | Error e) {
                }
            }
        }
    }

    /**
     * Turns lifecycle callbacks into view-tracking rows: onCreate is held until onStart so its
     * duration covers both, onStart and onStop rows are written at once, and onResume of the main
     * entry activity writes a startup row. Each duration is now minus enter_time, raised to at
     * least 1 ms, so a callback that starts and ends in the same millisecond records 1, not 0.
     */
    public static void insertActivityLifeCycleMethod(final Activity act, boolean isMainEntryActivity, String action) {
        if (act != null && action != null) {
            // Session events get the slash-separated name, e.g. com.app.Main becomes com/app/Main,
            // while view rows keep the dotted name.
            String mk_class_name = (act.getClass().getName() != null) ? act.getClass().getName().replace('.', '/') : "";
            String py_class_name = (act.getClass().getName() == null) ? "N" : act.getClass().getName();
            // Every callback, including those that produce no row below, is reported to the
            // session observer with its entry time.
            sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(), isMainEntryActivity, mk_class_name, action, enter_time);
            //ViewController
            if (action.equals("onCreate")) {

                if (mc_oncreate != null) {
                    mc_oncreate = null;
                }
                // The duration set here is provisional; onStart recomputes it from the same
                // timestamp.
                mc_oncreate = new MViewController();
                mc_oncreate.class_name = py_class_name;
                mc_oncreate.timestamp = enter_time;
                mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
                if (mc_oncreate.duration <= 0) {
                    mc_oncreate.duration = 1;
                }
                mc_oncreate.view_class = py_class_name;
                mc_oncreate.view_class_raw = mc_oncreate.view_class;
                mc_oncreate.view_event = action;
                mc_oncreate.previous_class = previousActivityClassName;
                mc_oncreate.view_event_raw = action;
                mc_oncreate.method_name = action;
                mc_oncreate.page_name = (act.getTitle() == null) ? "N" : act.getTitle() + "";

            } else if (action.equals("onStart")) {
                if (mc_oncreate != null) {
                    // Measures from onCreate's entry to now, e.g. onCreate entered at 1000 and
                    // onStart finishing at 1180 gives 180.
                    mc_oncreate.duration = IxnodorTimer.getIxnodorTimeMilli() - mc_oncreate.timestamp;
                    if (mc_oncreate.duration <= 0) {
                        mc_oncreate.duration = 1;
                    }
                    CLog.i("[IXNODOR]", "ViewController onCreate method Data : " + mc_oncreate.toString());
                    MobileDispatcher.dbinsert(mc_oncreate.toString(), "nest_view_tracking");
                    mc_oncreate = null;
                } else {
                    // An onStart with no pending onCreate, as when a stopped activity is
                    // restarted, gets its own row with an empty previous class.
                    MViewController vconcreate = new MViewController();
                    vconcreate.class_name = py_class_name;
                    vconcreate.timestamp = enter_time;
                    vconcreate.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
                    if (vconcreate.duration <= 0) {
                        vconcreate.duration = 1;
                    }
                    vconcreate.view_class = py_class_name;
                    vconcreate.view_class_raw = vconcreate.view_class;
                    vconcreate.view_event = action;
                    vconcreate.view_event_raw = action;
                    vconcreate.previous_class = "";
                    vconcreate.method_name = action;
                    vconcreate.page_name = (act.getTitle() == null) ? "N" : act.getTitle() + "";
                    CLog.i("[IXNODOR]", "ViewController onStart method Data : " + vconcreate.toString());
                    MobileDispatcher.dbinsert(vconcreate.toString(), "nest_view_tracking");

                }
                // Updating both names on onStart makes this activity the previous_class of the
                // next activity's onCreate row.
                currViewClassName = py_class_name;
                previousActivityClassName = py_class_name;
                CLog.i("[IXNODOR]", "Previous ClassName : " + previousActivityClassName);

            } else if (action.equals("onStop")) {
                MViewController vcondestroy = new MViewController();
                vcondestroy.class_name = py_class_name;
                vcondestroy.timestamp = enter_time;
                vcondestroy.duration = IxnodorTimer.getIxnodorTimeMilli() - enter_time;
                if (vcondestroy.duration <= 0) {
                    vcondestroy.duration = 1;
                }
                vcondestroy.view_class = py_class_name;
                vcondestroy.view_class_raw = vcondestroy.view_class;
                vcondestroy.view_event = action;
                vcondestroy.view_event_raw = action;
                vcondestroy.previous_class = "";
                vcondestroy.method_name = action;
                vcondestroy.page_name = (act.getTitle() == null) ? "N" : act.getTitle() + "";
                CLog.i("[IXNODOR]", "ViewController onStop method Data : " + vcondestroy.toString());
                MobileDispatcher.dbinsert(vcondestroy.toString(), "nest_view_tracking");

                //Startup
            } else if ((isMainEntryActivity) && (action.equals("onResume"))) {
                // Startup time runs from the latest init call to this onResume; both ends come
                // from getIxnodorTimeMilli, so durationMicro holds their difference in
                // milliseconds.
                MStartup startup = new MStartup();
                long endMilli = IxnodorTimer.getIxnodorTimeMilli();
                startup.endMilli = endMilli;
                startup.startMilli = mainStartedMilli;
                startup.durationMicro = startup.endMilli - startup.startMilli;
                dbinsert(startup.toString(), "nest_startups");
            }
        }
    }

    public static void initAppContext(Context act) {
        if (mAPPContext == null) {
            if (act != null) {
                mAPPContext = act.getApplicationContext();
            }
        }
    }

    /**
     * Records a timed method call with the calling thread's id, name and type and the current view
     * name; any failure is swallowed and the event is lost.
     */
    public static void insertCommonEvent(long start, long duration, String className, String methodName, String eventType) {
        try {
            MInteractionEvent ie = new MInteractionEvent();
            ie.startTimeMilli = start;
            ie.durationTimeMilli = duration;
            ie.className = className;
            ie.methodName = methodName;

            Thread t = Thread.currentThread();
            ie.threadID = t.getId();
            ie.threadName = t.getName();
            // A thread id of 1 is taken as the main thread.
            ie.threadType = (t.getId() == 1) ? true : false;
            ie.eventType = eventType;
            ie.viewClassName = currViewClassName;

            CLog.i("[IXNODOR]", "Interaction " + eventType + " Data : " + ie.toString());
            MobileDispatcher.dbinsert(ie.toString(), "nest_interactive");
        } catch (Exception | Error e) {
        }
    }


    /**
     * Returns the first label found among direct children only, trying getText and then getTitle
     * on each child; grandchildren are not searched, and null means no child yielded one.
     */
    private static String drillComponents(ViewGroup view_group) {
        for (int i = 0; i < view_group.getChildCount(); i++) {
            View childView = view_group.getChildAt(i);
            String output = null;
            try {
                Method getText = findMethod(childView.getClass(), "getText", null);
                // A result that is not a String, such as a styled CharSequence, makes the cast
                // throw and is treated as no label.
                output = (String) getText.invoke(childView, null);
            } catch (Exception | Error e) {
            }

            if (output == null) {
                try {
                    Method getText = findMethod(childView.getClass(), "getTitle", null);
                    output = (String) getText.invoke(childView, null);
                } catch (Exception | Error e) {
                }
            }

            if (output != null) {
                return output;
            }
        }
        return null;
    }


    /**
     * Builds a user event for the view resolved from the listener arguments. The label comes from
     * getText, then getTitle, then a child's label (of the view itself, or of args[1] when that is
     * a ViewGroup), else N. The event is stored and also published in MUserEvent's static fields;
     * in record mode a screenshot record goes to the socket client too. Nothing is recorded when
     * no view is found.
     */
    public static void monitorListener(List<Object> args, String class_method, String event_type, String targetKey) {
        View vi = ViewHelper.getCurrentView(args, targetKey);
        String event_tag = null;
        String superview_name = "N";

        if (vi != null) {
            try {
                String resource_id = vi.getId() + "";
            } catch (Exception e) {
            }


            try {
                // findMethod walks up the class chain, so a getText declared in a superclass is
                // found as well.
                Method getText = findMethod(vi.getClass(), "getText", null);
                event_tag = (String) getText.invoke(vi, null);

            } catch (Exception e) {
            }

            if (event_tag == null) {
                try {
                    Method getText = findMethod(vi.getClass(), "getTitle", null);
                    event_tag = (String) getText.invoke(vi, null);

                } catch (Exception e) {
                }
            }

            if (event_tag == null) {
                if (vi instanceof ViewGroup) {
                    event_tag = drillComponents((ViewGroup) vi);
                } else if (args.size() > 1 && args.get(1) instanceof ViewGroup) {
                    event_tag = drillComponents((ViewGroup) args.get(1));
                }
            }
            if (event_tag == null) {
                event_tag = "N";
            }

            try {
                Class view_class = vi.getClass();
                Method parent = findMethod(view_class, "getParent", null);
                // Takes the parent's runtime class name; a null parent throws here, leaving
                // superview_name as N.
                superview_name = parent.invoke(vi, null).getClass().getName();
            } catch (Exception e) {
            }
            MUserEvent e = new MUserEvent();
            e.event_type = event_type;
            e.timestamp = IxnodorTimer.getIxnodorTimeMilli();
            e.action_name = event_type;
            e.action_tile = event_tag;
            // With no label found, the event type stands in for event_tag, e.g. an event_type of
            // onClick gives event_tag onClick, while action_tile keeps N.
            e.event_tag = event_tag.equals("N") ? event_type : event_tag;
            MUserEvent.globalEventTag = e.event_tag;

            e.sender_name = vi.getClass().getName();
            e.superview_name = superview_name;
            e.target_name = class_method == null ? "" : class_method.replace("/", ".");


            // Each new event overwrites the one stored by the previous call in these static
            // fields.
            MUserEvent.globalUserEvent = e;

            if (ConfManager.mrecord.isRecord) {

                final MActionRecord ae = new MActionRecord();
                ae.event_class = class_method;
                ae.event_method = event_type;
                ae.event_text = event_tag;

                try {
                    final View viewTmp = vi;
                    // The screenshot is taken on a separate thread so the listener isn't held up.
                    // "<IXNODOR_END>" marks where each record ends in the socket stream.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ae.img_data = ViewHelper.getScreenImage(viewTmp);
                                String content = ae.toString() + "<IXNODOR_END>";
                                SocketClient.getInstance().addListData(content);
                            } catch (Exception e) {
                            }
                        }
                    });
                    t.start();
                } catch (Exception | Error e1) {
                }
            }

            CLog.i("[IXNODOR]", "MonitorListener Data : " + e.toString());
            MobileDispatcher.dbinsert(e.toString(), "nest_event_tracking");
        }
    }


    /**
     * Creates the factory once; uid and dev_val are read again on every init call.
     */
    private static void initUUID(Context act) {
        if (duf == null) {
            duf = new DeviceUuidFactory(act);
        }
        uid = duf.getDeviceUuid().toString();
        dev_val = duf.getDeviceValue();
    }


    /**
     * 查找类及父类中的方法
     *
     * @param cls            类
     * @param name           方法名
     * @param parameterTypes 参数类型
     */
    private static Method findMethod(Class<?>
                                             cls, String name, Class<?>...
                                             parameterTypes) {
        // getDeclaredMethod sees only methods declared on that exact class, so on failure the
        // search repeats on the superclass until it passes Object and returns null. Callers pass
        // null as parameterTypes, which reflection treats as no parameters; a non-public method
        // found this way makes invoke throw, which callers catch.
        Method method = null;
        try {
            if (cls == null) {
                return null;
            }
            method = cls.getDeclaredMethod(name, parameterTypes);
        } catch (Exception e) {
            method = findMethod(cls.getSuperclass(), name, parameterTypes);
        }
        return method;
    }

    /**
     * Turns the native crash file into one thread_breakdowns row: fileData[0] is the crash time,
     * fileData[1] the signal and stack text, fileData[2] the session string. When the stack
     * already appears in a stored thread_breakdowns row, the file is only deleted, so the same
     * crash is not stored twice across launches.
     */
    private static void saveNativeData() {
        String[] fileData = LoadLibNativeCrash.insertFileData();
        if (fileData != null && fileData.length >= 3) {
            if (fileData[0] != null && fileData[1] != null && fileData[2] != null) {
                MBasic dbInfo = EventsHolder.collectInfo();

                // Fills dbInfo.thread_breakdowns with every stored crash row so the new stack can
                // be looked for as a substring of their combined text.
                prepareForSubmit(dbInfo, "thread_breakdowns", dbInfo.thread_breakdowns);

                String mDB = dbInfo.thread_breakdowns.toString();


                MThreadBreakdown breakdown = null;

                CLog.i("[IXNODOR]", "NativeCrash str : " + fileData[1]);
                String target = LoadLibNativeCrash.getNativeStack(LoadLibNativeCrash.handleNativeStack(fileData[1]));
                if (mDB.indexOf(target) != -1) {
                    CLog.i("[IXNODOR]", "----- not need to save native crash data.  ");
                    LoadLibNativeCrash.deleteFileData();
                } else {

                    breakdown = new MThreadBreakdown();
                    Map<Integer, String> mSIG = LoadLibNativeCrash.getmSIG();

                    breakdown.crash_type = 2;
                    breakdown.cpu_arch = LoadLibNativeCrash.getCpuArchitecture();
                    breakdown.mem_free = EventsHolder.freeMem();

                    String code = "-";
                    if (fileData[1] != null) {
                        // The second space-separated token is the signal number: for a line like
                        // "sig 11 ...", 11 is looked up in mSIG and crash_name becomes the mapped
                        // name followed by (11), or - when there is no entry. A non-numeric token
                        // throws out of this method.
                        String[] signal = fileData[1].split(" ", 3);
                        if (signal != null && signal.length >= 2) {
                            Integer sig = Integer.valueOf(signal[1]);
                            if (mSIG.get(sig) == null) {
                                code = "-";
                            } else {
                                code = mSIG.get(sig) + "(" + sig + ")";
                            }
                        }
                    }
                    breakdown.crash_name = code;


                    try {
                        // The session string has the form setup&&start&&id, e.g. 2&&5000&&abc
                        // gives session_setup 2, session_start 5000 and session_id abc; with fewer
                        // than three parts only session_end is set, and a parse failure is logged
                        // and leaves the later fields unset.
                        String[] sessions = fileData[2].split("&&");
                        breakdown.session_end = Long.parseLong(fileData[0]);
                        if (sessions.length >= 3) {
                            breakdown.session_setup = Integer.parseInt(sessions[0].toString());
                            breakdown.session_start = Long.parseLong(sessions[1]);
                            breakdown.session_id = sessions[2].toString();
                            CLog.i("[IXNODOR]", "NativeCrash session : " + breakdown.session_id + "||" + breakdown.session_setup + "||" + breakdown.session_start + "||" + breakdown.session_end);
                        }
                    } catch (Exception e) {
                        CLog.e("[IXNODOR]", "NativeCrash not session, Exception : " + e.toString());
                    }

                    breakdown.native_track = target;

                    // Falls back to the current time when the crash file carries no timestamp.
                    if (TextUtils.isEmpty(fileData[0])) {
                        breakdown.collect_time = IxnodorTimer.getIxnodorTimeMilli();
                        breakdown.timestamp = IxnodorTimer.getIxnodorTimeMilli();
                    } else {
                        breakdown.collect_time = Long.parseLong(fileData[0]);
                        breakdown.timestamp = Long.parseLong(fileData[0]);
                    }

                    CLog.i("[IXNODOR]", "-----insert  NDK Crash Data Info : " + breakdown.toString());
                    MobileDispatcher.dbinsert(breakdown.toString(), "thread_breakdowns");

                    LoadLibNativeCrash.deleteFileData();

                }

            }
        } else {
            CLog.i("[IXNODOR]", "-----saveNativeData  is not native crash data");
        }

    }

    /**
     * Decides is_new: a marker file named after the package on external storage means a returning
     * user; otherwise the file is created and the user counts as new. When external storage is
     * unavailable or the file can't be written, the stored preference (default 1) decides, and any
     * other failure counts as new.
     */
    private static void loadNewUser(Context act) {
        try {
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir.exists()) {
                File f = new File(sdDir + "/" + act.getPackageName() + ".txt");
                if (f.exists()) {
                    newUser = 0;
                } else {
                    try {
                        FileOutputStream f_os = new FileOutputStream(sdDir + "/" + act.getPackageName() + ".txt");
                        f_os.write('1');
                        f_os.close();
                        newUser = 1;
                    } catch (Exception ne) {
                        newUser = act.getSharedPreferences("newUser", Context.MODE_PRIVATE).getInt("newUser", 1);
                    }
                }
            } else {
                newUser = act.getSharedPreferences("newUser", Context.MODE_PRIVATE).getInt("newUser", 1);
            }
        } catch (Exception e) {
            newUser = 1;
        }
    }

    public static void initAnr(Context context) {
        if (mAnrFileListener == null) {
            mAnrFileListener = new AnrListener(context, "/data/anr/");
            mAnrFileListener.startWatching();
        }
    }


    //实现 Runnable 接口的对象
    private static class directThread implements Runnable {
        private String type = null;
        private String value = null;

        /**
         * Holds one event for an upload that skips the database.
         */
        public directThread(String type, String value) {
            super();
            this.type = type;
            this.value = value;
        }

        //实现 run 方法
        @Override
        public void run() {
            try {
                directSendData(type, value);
            } catch (Exception | Error e) {
            }
        }
    }

    ;

    /**
     * Expects an application context, as IxnodorInit passes.
     */
    private static void init(Context act) {

        // Order matters here: config and server switches are loaded before the collectors that
        // read them, the database opens before the startup event is inserted, and created is set
        // last, so later calls skip one-time setup but still refresh the context, uid and start
        // time.
        IxnodorTimer.syncTimeCheck();

        initAppContext(act);
        //init config file
        ConfManager.init(act.getAssets());
        mServerConfig = new MServerConfig(act);
        mServerConfig.getSharedPreference();
        EventsHolder.act = act;

        // Only one dispatcher thread is ever started; these threads are daemons so they never keep
        // the process alive, and minimum priority keeps uploads behind app work.
        if (mobileDispatcher == null) {
            try {
                mobileDispatcher = new MobileDispatcher();
                mobileDispatcher.setDaemon(true);
                mobileDispatcher.setPriority(Thread.MIN_PRIORITY);
                mobileDispatcher.start();
                AndroidCpuMemMonitor monitor = new AndroidCpuMemMonitor();
                monitor.setDaemon(true);
                monitor.start();

                //http native
                HttpNativeCollection httpNativeCollection = new HttpNativeCollection();
                httpNativeCollection.setDaemon(true);
                httpNativeCollection.start();
            } catch (Exception | Error e) {
            }
        }

        initUUID(act);

        // Reset on every init call, so the startup duration measures from the latest one.
        mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();

        if (!created) {

            db = new EventsDatasource(act);
            db.open();

            sessionObserver = new SessionObserver();
            loadNewUser(act);
            InterceptHelper.handleException();
            // Starts the collectors the stored config allows; the config fetch below calls this
            // again with fresh flags.
            initNativeCrashAndCurl();

            //startup
            MUserEvent e = new MUserEvent();
            e.timestamp = mainStartedMilli;
            e.target_name = "StartupPage";
            e.event_tag = "Startup";
            dbinsert(e.toString(), "nest_event_tracking");

        }

        initAnr(act);


        // The session observer gets an onCreate for the init context, flagged as the main entry.
        sessionObserver.addActivityLifecycleEvent(act, true, act.getClass().getName(), "onCreate", IxnodorTimer.getIxnodorTimeMilli());


        try {
            // Config is fetched off the calling thread; it needs a non-empty app key and posts the
            // key, the app version (or the text null) and the current time in seconds.
            Thread t1 = new Thread() {
                public void run() {
                    String appKey = ConfManager.mappInfo.getAppKey();
                    if (appKey == null || appKey.equals("")) {
                        return;
                    } else {
                        MConfigRequest mcr = new MConfigRequest();
                        mcr.appKey = appKey;
                        String appVer = EventsHolder.versionName();
                        mcr.appVer = (appVer == null) ? "null" : appVer;
                        // Milliseconds divided by 1000 give whole seconds, e.g. 1234567 ms becomes
                        // 1234.
                        mcr.timestamp = IxnodorTimer.getIxnodorTimeMilli() / 1000;
                        getServerConfig(mcr.toString());
                    }
                }
            };
            t1.start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }


        if (!created) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // sleep resolves to Thread.sleep, so this new thread waits 3 s before
                            // storing any leftover native crash and making the first upload,
                            // instead of waiting a full submit interval.
                            sleep(3000);
                            saveNativeData();
                            sendData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }

        created = true;
        CLog.i("[IXNODOR]", "IXNODOR SDK Started!");
    }


    /**
     * Same setup as init, driven from an activity reported before init ran: each context use is
     * converted to the application context, while the session observer's onCreate names the
     * activity class.
     */
    public static void mainActivityOnCreateCaughtException(Activity act) {
        IxnodorTimer.syncTimeCheck();

        initAppContext(act.getApplicationContext());
        //init config file
        ConfManager.init(act.getApplicationContext().getAssets());

        mServerConfig = new MServerConfig(act.getApplicationContext());
        mServerConfig.getSharedPreference();

        EventsHolder.act = act.getApplicationContext();


        if (mobileDispatcher == null) {
            try {
                mobileDispatcher = new MobileDispatcher();
                mobileDispatcher.setDaemon(true);
                mobileDispatcher.setPriority(Thread.MIN_PRIORITY);
                mobileDispatcher.start();
                AndroidCpuMemMonitor monitor = new AndroidCpuMemMonitor();
                monitor.setDaemon(true);
                monitor.start();

                //http native
                HttpNativeCollection httpNativeCollection = new HttpNativeCollection();
                httpNativeCollection.setDaemon(true);
                httpNativeCollection.start();
            } catch (Exception | Error e) {
            }
        }

        initUUID(act.getApplicationContext());

        mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();


        if (!created) {
            db = new EventsDatasource(act.getApplicationContext());
            db.open();

            sessionObserver = new SessionObserver();
            loadNewUser(act.getApplicationContext());
            InterceptHelper.handleException();
            initNativeCrashAndCurl();

            //startup
            MUserEvent e = new MUserEvent();
            e.timestamp = mainStartedMilli;
            e.target_name = "StartupPage";
            e.event_tag = "Startup";
            dbinsert(e.toString(), "nest_event_tracking");

        }

        initAnr(act.getApplicationContext());

        sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(), true, act.getClass().getName(), "onCreate", IxnodorTimer.getIxnodorTimeMilli());

        try {
            Thread t1 = new Thread() {
                public void run() {
                    String appKey = ConfManager.mappInfo.getAppKey();
                    if (appKey == null || appKey.equals("")) {
                        return;
                    } else {
                        MConfigRequest mcr = new MConfigRequest();
                        mcr.appKey = appKey;
                        String appVer = EventsHolder.versionName();
                        mcr.appVer = (appVer == null) ? "null" : appVer;
                        mcr.timestamp = IxnodorTimer.getIxnodorTimeMilli() / 1000;
                        getServerConfig(mcr.toString());
                    }
                }
            };
            t1.start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        if (!created) {
            try {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            sleep(3000);
                            saveNativeData();
                            sendData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }

        created = true;
        CLog.i("[IXNODOR]", "IXNODOR SDK Started!");
    }


    /**
     * Returns a file, not a directory, in the app's internal files directory, creating it empty if
     * absent; a creation failure is logged and the File is still returned. A null context or empty
     * name returns null.
     */
    public static File getInternalFilesDirectory(Context appContext, String fileName) {
        File appCacheDir = null;
        if (appContext != null && !TextUtils.isEmpty(fileName)) {
            appCacheDir = new File(appContext.getFilesDir(), fileName);
            if (appCacheDir == null) {
                CLog.e("[IXNODOR]", "getInternalFilesDirectory fail , appCacheDir is null.");
            } else if (!appCacheDir.exists()) {
                try {
                    appCacheDir.createNewFile();
                } catch (IOException e) {
                    CLog.e("[IXNODOR]", "create the new File " + appCacheDir.getPath() + " fail.");
                }
            }
        } else {
            CLog.e("[IXNODOR]", "context or fileName is null.");
        }
        return appCacheDir;
    }

    /**
     * Synchronized because init and the config fetch thread can both call it; together with the
     * per-collector flags, each collector starts once per process.
     */
    public synchronized static void initNativeCrashAndCurl() {
        try {
            // Native crash capture needs the Ixnodor library, which is loaded only on API 5 to
            // 24, and the server's isOpenCrash flag. The crash file lives in the app's internal
            // files directory.
            if (isLoadLib && mServerConfig != null && mServerConfig.isOpenCrash && !isNativeCrashInit) {
                CLog.d("[IXNODOR]", "Crash collector is start.");
                File mNativeCrashFile = getInternalFilesDirectory(mAPPContext, "nativeCrash.txt");
                if (mNativeCrashFile != null) {
                    LoadLibNativeCrash.setNativeCrashFile(mNativeCrashFile.getPath());
                    LoadLibNativeCrash.nativeInit(mNativeCrashFile.getPath());
                    isNativeCrashInit = true;
                }
            }
            // The curl collector depends only on the server flag, not on a native library.
            if (mServerConfig != null && mServerConfig.isOpenCurl && !isCurlstart) {
                CLog.d("[IXNODOR]", "Curl collector is start.");
                new CurlInfoCollection().start();
                isCurlstart = true;
            }
            // The live collector needs both libIxnodorLive and the server flag.
            if (isLiveLoadLib && mServerConfig != null && mServerConfig.isOpenLive && !isLiveLoadInit) {
                CLog.d("[IXNODOR]", "Live collector is start.");
                LiveInfoCollection liveInfoCollection = new LiveInfoCollection();
                liveInfoCollection.start();
                isLiveLoadInit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * End time, session id and, for a status of 400 or above, memory figures are taken on the
     * calling thread so queueing delay doesn't skew them; the row itself is built on the pool.
     */
    public static void insertHttpEvent(final TransactionState transactionState) {
        try {
            transactionState.endTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
            transactionState.session_id = MobileDispatcher.getSessionId();
            if (transactionState.getStatusCode() >= 400) {
                transactionState.mem_free = EventsHolder.getCurrAppMemAvail();
                transactionState.mem_used = EventsHolder.getCurrAppMemUsed();
            }
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    insertHttp(transactionState);
                }
            };
            MobileDispatcher.initThreadPool();
            MobileDispatcher.fixedThreadPool.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    /**
     * Builds and stores a request row. response_time is end minus start in milliseconds, e.g. 1000
     * and 1250 give 250. With the native library loaded, the worker first waits 4 s so native DNS,
     * TCP and SSL timings for the request can arrive, then copies the first match; byte counts and
     * a Java-side first packet time are filled in afterwards.
     */
    public static void insertHttp(TransactionState transactionState) {
        try {
            MRequest r = new MRequest();

            r.url = transactionState.getUrl();
            r.domain = StringUtil.getDomain(r.url);
            r.httpMethod = transactionState.getHttpMethod();
            r.execute_time = transactionState.startTimeMicro;
            r.session_id = transactionState.session_id;
            r.response_time = (int) (transactionState.endTimeMicro - transactionState.startTimeMicro);
            r.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;
            r.request_trace = transactionState.getRequestTrace();
            r.request_id = transactionState.getRequestID();
            r.http_body = transactionState.getHttpBody();

            //错误页面
            if (transactionState.getStatusCode() >= 400) {
                // Error rows also carry the response headers as JSON, the captured thread stack
                // and the response body.
                r.error_code = transactionState.getStatusCode() + "";
                r.error_type = "http";
                r.is_error = 1;
                r.responseHeaders = JsonSpread.map2Json(transactionState.responseHeadersMap);
                r.exceptionStack = CWUtil.getStackFromStackTrace(transactionState.threadStack);
                r.responseBody = transactionState.responseBody;

                r.mem_free = transactionState.mem_free;
                r.mem_used = transactionState.mem_used;

            }

            if (isLoadLib) {
                try {
                    Thread.sleep(HTTP_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getHttpNativeInfo(r);
            }

            if (transactionState.getTransactionData() != null) {
                r.receive = (int) transactionState.getTransactionData().getBytesReceived();
                r.send = (int) transactionState.getTransactionData().getBytesSent();

                //native没获取指标时，java层获取指标
                if (r.first_packet_time <= 0 && r.is_error != 1) {
                    // The Java-side first packet time is used only when native matching gave none
                    // and the request is not an error.
                    r.first_packet_time = (long) transactionState.getTransactionData().getTime();
                }
            }

            CLog.i("[IXNODOR]", "HTTP Data : " + r.toString());
            MobileDispatcher.dbinsert(r.toString(), "requests");
        } catch (Exception | Error ex) {
        }
    }

    /**
     * Variant for requests that ended with an exception; memory figures are always captured here.
     */
    public static void insertHttpEvent(final TransactionState transactionState, final Exception ex) {
        try {
            transactionState.endTimeMicro = IxnodorTimer.getIxnodorTimeMilli();
            transactionState.session_id = MobileDispatcher.getSessionId();
            transactionState.mem_free = EventsHolder.getCurrAppMemAvail();
            transactionState.mem_used = EventsHolder.getCurrAppMemUsed();
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    insertHttp(transactionState, ex);
                }
            };
            MobileDispatcher.initThreadPool();
            MobileDispatcher.fixedThreadPool.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * An exception that is not HttpResponseException, with no positive error code, is a network
     * error coded by networkErrorEnum; otherwise a status of 400 or above is an http error;
     * anything else keeps is_error 0. With no connectivity, error_type is then set to nonet
     * whichever branch ran.
     */
    public static void insertHttp(TransactionState transactionState, Exception ex) {
        try {
            MRequest r = new MRequest();
            r.done = true;

            r.url = transactionState.getUrl();
            r.domain = StringUtil.getDomain(r.url);
            r.httpMethod = transactionState.getHttpMethod();
            r.execute_time = transactionState.startTimeMicro;
            r.response_time = (int) (transactionState.endTimeMicro - transactionState.startTimeMicro);
            r.session_id = transactionState.session_id;

            r.ixnodor_request_info = transactionState.IXNODOR_REQUEST_INFO;
            r.request_trace = transactionState.getRequestTrace();
            r.request_id = transactionState.getRequestID();
            r.http_body = transactionState.getHttpBody();

            r.mem_free = transactionState.mem_free;
            r.mem_used = transactionState.mem_used;

            r.is_error = 0;
            if (!(ex instanceof HttpResponseException) && transactionState.getErrorCode() <= 0) {
                networkErrorEnum(r, ex);
                r.is_error = 1;
                r.error_type = "network";
                r.responseHeaders = JsonSpread.map2Json(transactionState.responseHeadersMap);
                r.exceptionStack = CWUtil.getStackFromThrowable(ex);
                r.responseBody = transactionState.responseBody;
            } else if (transactionState.getStatusCode() >= 400) {
                r.is_error = 1;
                r.error_code = transactionState.getStatusCode() + "";
                r.error_type = "http";
                r.responseHeaders = JsonSpread.map2Json(transactionState.responseHeadersMap);
                r.exceptionStack = CWUtil.getStackFromThrowable(ex);
                r.responseBody = transactionState.responseBody;

            }

            if (!EventsHolder.isNetworkConnected()) {
                r.error_type = "nonet";
            }

            // Replaces the domain with the scheme and host cut from the URL string.
            domain(r);

            if (isLoadLib) {
                try {
                    Thread.sleep(HTTP_SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getHttpNativeInfo(r);
            }
            if (transactionState.getTransactionData() != null) {
                r.receive = (int) transactionState.getTransactionData().getBytesReceived();
                r.send = (int) transactionState.getTransactionData().getBytesSent();

                //native没获取指标时，java层获取指标
                if (r.first_packet_time <= 0 && r.is_error != 1) {
                    // Here the first packet time is the data timestamp minus the request start,
                    // e.g. 1300 - 1000 = 300.
                    r.first_packet_time = transactionState.getTransactionData().getTimestamp() - transactionState.startTimeMicro;
                }

            }
            CLog.i("[IXNODOR]", "Error HTTP Data : " + r.toString());
            MobileDispatcher.dbinsert(r.toString(), "requests");

        } catch (Exception | Error ex_) {

        }

    }


    /**
     * Takes the first native entry whose DNS start, converted by getIxnodorTimeMilli, is later
     * than the request start and whose URL has the request's domain. Its DNS, TCP and SSL
     * durations are copied and a positive first packet time overrides the row's. The entry is
     * removed so no other request can claim it, and the loop ends at once so the removal doesn't
     * shift an index still in use.
     */
    public static void getHttpNativeInfo(MRequest r) {
        String url = r.url;

        if (mHttpNative.size() > 0) {
            synchronized (httpNativeLock) {
                for (int i = 0; i < mHttpNative.size(); i++) {
                    MHttpNative mhn = mHttpNative.get(i);
                    long native_is_able = IxnodorTimer.getIxnodorTimeMilli(mhn.dnsStartTime);

                    if (native_is_able > r.execute_time && StringUtil.hasDomain(r.url, mhn.url)) {
                        r.dnsDuration = mhn.dnsdur;
                        r.tcpDuration = mhn.tcpdur;
                        r.sslDuration = mhn.ssldur;
                        if (mhn.firstdur > 0.0f) {
                            r.first_packet_time = (long) mhn.firstdur;
                        }
                        mHttpNative.remove(i);

                        break;
                    }
                }
            }
        }
    }


    /**
     * Duration is exit minus entry, e.g. 1200 and 1500 give 300; a threadType of 1 marks the main
     * thread.
     */
    public static void insetInteractionEvent(Ixnodor_trace trace) {
        MInteractionEvent ie = new MInteractionEvent();
        ie.startTimeMilli = trace.enterTimeMilli;
        ie.durationTimeMilli = trace.exitTimeMilli - ie.startTimeMilli;

        //{1:MainThread,0:genericThread}
        ie.threadType = (trace.threadType == 1) ? true : false;
        ie.threadID = trace.threadId;
        ie.threadName = trace.threadName;

        ie.className = trace.className;
        ie.methodName = trace.methodName;

        ie.eventType = trace.eventType;

        MobileDispatcher.dbinsert(ie.toString(), "nest_interactive");
    }

    /**
     * Codes a network exception by instanceof tests in this order, and the first match wins: a
     * ConnectException, itself a SocketException, gets 52 rather than 58. Types not listed use
     * their simple class name, e.g. EOFException.
     */
    private static void networkErrorEnum(MRequest r, Exception ex) {
        if (ex instanceof BindException) {
            r.error_code = "51";
        } else if (ex instanceof ConnectException) {
            r.error_code = "52";
        } else if (ex instanceof HttpRetryException) {
            r.error_code = "53";
        } else if (ex instanceof MalformedURLException) {
            r.error_code = "54";
        } else if (ex instanceof NoRouteToHostException) {
            r.error_code = "55";
        } else if (ex instanceof PortUnreachableException) {
            r.error_code = "56";
        } else if (ex instanceof ProtocolException) {
            r.error_code = "57";
        } else if (ex instanceof SocketException) {
            r.error_code = "58";
        } else if (ex instanceof SocketTimeoutException) {
            r.error_code = "59";
        } else if (ex instanceof UnknownHostException) {
            r.error_code = "60";
        } else if (ex instanceof UnknownServiceException) {
            r.error_code = "61";
        } else if (ex instanceof SSLException) {
            r.error_code = "62";
        } else if (ex instanceof SSLHandshakeException) {
            r.error_code = "63";
        } else if (ex instanceof SSLKeyException) {
            r.error_code = "64";
        } else if (ex instanceof SSLPeerUnverifiedException) {
            r.error_code = "65";
        } else if (ex instanceof SSLProtocolException) {
            r.error_code = "66";
        } else if (ex instanceof FileNotFoundException) {
            r.error_code = "67";
        } else {
            r.error_code = ex.getClass().getSimpleName();
        }
    }

    private static void domain(MRequest r) {
        try {
            int index1 = r.url.indexOf("/");
            int index2 = r.url.indexOf("/", index1 + 2);
            r.domain = r.url.substring(0, index2);
        } catch (Exception e1) {
        }
    }


    public void destroy() {
        EventsHolder.destory();
        super.destroy();
    }


    /**
     * Upload loop: sleep for the configured interval (60 s without config), then upload. In
     * free-send mode, an interval that falls outside free time is skipped twice in a row and the
     * third sends regardless; the skip count resets after each sendData call. Exceptions and
     * errors are logged and the loop goes on.
     */
    @Override
    public void run() {
        int remainNetNum = 0;

        while (true) {
            long spInterval = 60;
            try {
                //获取上传间隔
                if (mServerConfig != null) {
                    spInterval = mServerConfig.submitInterval.get();
                }

                CLog.i("[IXNODOR]", "submitInterval : " + spInterval);

                // The interval is read again every cycle, so a new server value applies from the
                // next sleep, e.g. 30 waits 30,000 ms.
                Thread.currentThread().sleep(spInterval * 1000);

                if (mServerConfig.isFreeSend) {
                    CLog.i("[IXNODOR]", "Support FreeSend.");
                    if (UploadUtil.isFreeTime()) {
                        CLog.i("[IXNODOR]", "Current is FreeSend.");
                    } else {
                        CLog.i("[IXNODOR]", "Current is not FreeSend.");
                        remainNetNum++;
                        if (remainNetNum < 3) {
                            continue;
                        }
                    }
                } else {
                    CLog.i("[IXNODOR]", "do not support FreeSend.");
                }
                sendData();
                remainNetNum = 0;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }


    /**
     * Chooses how many batches to send: all stored rows when WiFi-only mode is off or the device
     * is on WiFi, otherwise a number of 20-row batches based on the stored row count. Nothing is
     * sent while available memory is under 1 MiB.
     */
    private static void sendData() {
        try {
            if (EventsHolder.getAvailableMemSize() >= MEM_UNUSED_SIZE) {//剩余内存保证发送不影响app运行
                int sendNum = 1;
                boolean allSend = false;

                if (mServerConfig.isWifiSend) {
                    CLog.i("[IXNODOR]", "Support WIFI.");
                    if (UploadUtil.isWifiNet(mAPPContext)) {
                        CLog.i("[IXNODOR]", "WiFi environment, send all data.");
                        allSend = true;
                    } else {
                        CLog.i("[IXNODOR]", "Non WiFi environment, send some data.");
                        int count = db.getEventsCount();
                        CLog.i("[IXNODOR]", "sqlite total number = " + count);
                        if (count > SQLITE_DATA_NUM) {//数据大于 SQLITE_DATA_NUM
                            // Above 10,000 rows the send covers the overflow plus 6,000: for
                            // 12,000 rows, (12,000 + 6,000 - 10,000) / 20 = 400 batches.
                            double a = (count + (SQLITE_DATA_NUM * SEND_DATA_PERCENT));
                            double b = a - SQLITE_DATA_NUM;
                            double sendNumTmp = Math.ceil(b / (double) SEND_BATCH_DATA_NUM);
                            sendNum = (int) (sendNumTmp);
                        } else if (count > SEND_ONCE_DATA_NUM) {
                            // From 101 to 10,000 rows, 60% is sent when that exceeds 100: 500 rows
                            // give ceil(300 / 20) = 15 batches, while 150 rows give 90 and fall
                            // back to 5 batches.
                            double sendNumDouble = Math.ceil(count * SEND_DATA_PERCENT);
                            if (sendNumDouble > SEND_ONCE_DATA_NUM) {
                                sendNum = (int) (Math.ceil(sendNumDouble / (double) SEND_BATCH_DATA_NUM));
                            } else {
                                sendNum = 5;//每次发送100条，
                            }
                        } else {
                            sendNum = 5;
                        }
                        CLog.i("[IXNODOR]", "num = " + sendNum);
                    }
                } else {
                    CLog.i("[IXNODOR]", "do not support WIFI.");
                    allSend = true;
                }
                ContinuedOrNotSendData(allSend, sendNum);
            } else {//内存不足
                CLog.w("[IXNODOR]", "There is not enough available memory.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    //循环发送数据直到数据库中数据小于20条
    private static void ContinuedOrNotSendData(boolean allSend, int sendNum) {
        int count = 1;
        boolean isContinued = true;

        // The count is read before each send, so the batch that leaves fewer than 20 rows is still
        // sent before the loop stops: with 25 rows and allSend, 20 and then 5 go out. The loop
        // also stops on an empty table or a failed send, and in limited mode after sendNum
        // batches, e.g. 5.
        while (isContinued) {
            count = db.getEventsCount();
            if (count <= 0 || !immediateSendData() || count < SEND_BATCH_DATA_NUM) {//剩余数据不多或者发送数据失败时不再继续发送数据
                isContinued = false;
            } else {
                if (allSend) {
                    isContinued = true;
                } else {
                    sendNum -= 1;
                    if (sendNum < 1) {
                        isContinued = false;
                    } else {
                        isContinued = true;
                    }
                }
            }
        }
    }


    /**
     * Uploads one batch of up to 20 rows and deletes them on success; returns false when there is
     * no app key or the upload fails, which ends ContinuedOrNotSendData. An empty table returns
     * true without sending. In both failure cases deleteCommentsByTime gets a cutoff one save
     * interval before now, e.g. 3,600 s gives now minus 3,600,000 ms.
     */
    private static boolean immediateSendData() {
        boolean result = true;
        String appKey = ConfManager.mappInfo.getAppKey();
        if (appKey == null || appKey.equals("")) {
            CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
            //删除SQLite 改数据
            db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
            result = false;
        } else{
            MBasic dbInfo = EventsHolder.collectInfo();
            dbInfo.is_new = newUser;
            long lastId_pre = prepareForSubmit(dbInfo, SEND_BATCH_DATA_NUM);
            if (lastId_pre > 0) {
                dbInfo.is_tracking = true;
                if (send(dbInfo)) {
                    // Deletion uses the highest id in the batch, as returned by prepareForSubmit.
                    db.deleteCommentsById(lastId_pre);
                    // New-user state and the custom user record are settled only after data has
                    // actually reached the server.
                    setNewUser();
                    sendUserInfo();
                } else {
                    CLog.w("[IXNODOR]", "Failed to send data.");
                    db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Uploads one event without storing it, for when disk space is low. Empty content is only
     * logged and returns true; a missing app key or failed upload returns false after the
     * time-based pruning.
     */
    private static boolean directSendData(String eventType, String eventData) {
        boolean result = true;
        if (eventData == null || eventData.equals("")) {
            CLog.w("[IXNODOR]", "Data content is empty.");
        } else {
            String appKey = ConfManager.mappInfo.getAppKey();
            if (appKey == null || appKey.equals("")) {
                CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
                //删除SQLite 改数据
                db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
                result = false;
            } else{
                MBasic dbInfo = EventsHolder.collectInfo();
                dbInfo.is_new = newUser;
                dbInfo.addList(dbInfo, eventType, eventData);
                dbInfo.is_tracking = true;
                //直接发送data

                if (send(dbInfo)) {
                    setNewUser();
                    sendUserInfo();
                } else {
                    CLog.w("[IXNODOR]", "Failed to send data.");
                    db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Marks the user as returning after the first successful upload: the preference is written as
     * 0 unless external storage exists and already holds the marker file, and the in-memory flag
     * is cleared either way.
     */
    private static void setNewUser() {
        if (newUser == 1) {
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir.exists()) {
                File f = new File(sdDir + "/" + mAPPContext.getPackageName() + ".txt");
                if (!f.exists()) {
                    SharedPreferences settings = mAPPContext.getSharedPreferences("newUser", Context.MODE_PRIVATE);
                    Editor editor = settings.edit();
                    editor.putInt("newUser", 0);
                    editor.commit();
                }
            } else {
                SharedPreferences settings = mAPPContext.getSharedPreferences("newUser", Context.MODE_PRIVATE);
                Editor editor = settings.edit();
                editor.putInt("newUser", 0);
                editor.commit();
            }
            newUser = 0;
        }
    }


    /**
     * Sends the custom user record until one send succeeds; done then stays true and later uploads
     * skip it.
     */
    private static void sendUserInfo() {
        if (user_info == null) {
            return;
        }
        String appKey = ConfManager.mappInfo.getAppKey();
        if (appKey == null || appKey.equals("")) {
            return;
        }
        user_info.app_key = appKey;
        user_info.uid = uid;
        if (!user_info.done) {
            user_info.done = sendUserInfo(user_info.toString());
        }
    }

    /**
     * Posts the user record as the raw body and reads the response to its end; HttpURLConnection's
     * getInputStream throws for an error status, so only a successful response returns true.
     */
    private static boolean sendUserInfo(String post_params) {
        boolean isAvailable = false;

        HttpURLConnection conn = getConn(ConfManager.mappInfo.userInfo);
        if (conn != null) {//网络没抛出异常
            try {
                OutputStream os = conn.getOutputStream();
                BufferedOutputStream outputBS = new BufferedOutputStream(os);

                outputBS.write(post_params.getBytes());
                outputBS.flush();
                outputBS.close();
                os.close();

                InputStream inputStream = conn.getInputStream();
                while (inputStream.read() != -1) {
                }
                inputStream.close();

                conn.disconnect();

                CLog.i("[IXNODOR]", "User info is submitted successfu.\r\n" + post_params + "===>>");

                isAvailable = true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }
        return isAvailable;
    }

    /**
     * 联网请求开关配置
     */
    private static boolean getServerConfig(String post_params) {
        // Posts the config request, reads the whole response as text in 128-byte chunks, hands it
        // to MServerConfig.parse, then reruns initNativeCrashAndCurl so collectors newly enabled
        // by the server start without waiting for the next launch.
        boolean isAvailable = false;
        HttpURLConnection conn = getConn(ConfManager.mappInfo.configUrl);
        if (conn != null) {//网络没抛出异常
            try {
                OutputStream os = conn.getOutputStream();
                BufferedOutputStream outputBS = new BufferedOutputStream(os);

                outputBS.write(post_params.getBytes());
                outputBS.flush();
                outputBS.close();
                os.close();

                InputStream inputStream = conn.getInputStream();
                int data = 0;
                byte[] buf = new byte[128];
                StringBuilder sb = new StringBuilder();
                while ((data = inputStream.read(buf)) != -1) {
                    String tempStr = new String(buf, 0, data);
                    sb.append(tempStr);
                }

                CLog.i("[IXNODOR]", "Config Data : " + sb.toString());
                if (mServerConfig != null) {
                    mServerConfig.parse(sb.toString());
                }

                inputStream.close();

                conn.disconnect();


                initNativeCrashAndCurl();
                isAvailable = true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }
        return isAvailable;
    }


    //最多尝试3次
    private static boolean send(MBasic dbInfo) {
        // Tries resend up to three times and stops at the first success, e.g. a failure then a
        // success makes two attempts.
        boolean isAvailable = false;
        int maxSend = 3;

        int counter = 1;

        while ((counter <= maxSend) && (!isAvailable)) {
            isAvailable = resend(dbInfo);
            counter++;
        }

        return isAvailable;
    }


    /**
     * One upload attempt: the form body type=android&version=v2&rumData= plus the batch text is
     * sent gzip-compressed. The Content-Encoding header must be set before getOutputStream starts
     * the request, and closing the writer finishes the gzip stream so its trailer reaches the
     * server. Any exception, including an error status from getInputStream, makes the attempt
     * fail.
     */
    private static boolean resend(MBasic dbInfo) {
        boolean isAvailable = false;
        HttpURLConnection conn = getConn(ConfManager.mappInfo.dataURL);
        if (conn != null) {//网络没抛出异常
            try {

                String params = "type=android&version=v2&rumData=" + dbInfo.toString();

                conn.setRequestProperty("Content-Encoding", "gzip");

                //-------write------------
                OutputStream os = conn.getOutputStream();

                GZIPOutputStream gos = new GZIPOutputStream(os);
                BufferedWriter outputBS = new BufferedWriter(new OutputStreamWriter(gos));

                outputBS.write(params);
                outputBS.flush();
                outputBS.close();
                os.close();


                //-------read------------
                InputStream inputStream = conn.getInputStream();
                while (inputStream.read() != -1) {
                }
                inputStream.close();

                conn.disconnect();
                CLog.i("[IXNODOR]", "Data is submitted successfully.");
                CLog.i("[IXNODOR]", "Data Info : " + dbInfo.toString());
                isAvailable = true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }
        return isAvailable;
    }


    /**
     * 创建链接
     */
    private static HttpURLConnection getConn(String urlString) {
        // Prepares a POST form connection with an 8 s connect timeout; nothing is sent until
        // getOutputStream. A malformed URL or a failed open returns null, which callers treat as a
        // failed send.
        HttpURLConnection conn = null;
        try {
            URL mURL = new URL(urlString);
            conn = (HttpURLConnection) mURL.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(8000);

            //表单提交的方式
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        return conn;
    }


    /**
     * Adds the text of every stored row of eventType to list and returns the highest id among
     * them, or 0 when there are none.
     */
    private static long prepareForSubmit(MBasic dbInfo, String eventType, List<String> list) {
        long lastId_pre = 0L;
        List<MEvent> mes = db.getEventsByType(eventType);
        for (MEvent event : mes) {
            list.add(event.getEvent());
            if (event.get_id() > lastId_pre) {
                lastId_pre = event.get_id();
            }
        }

        return lastId_pre;
    }

    /**
     * Adds the rows returned by db.getEvents(send_sum) to dbInfo under their own types and returns
     * their highest id, or 0 for an empty table, which immediateSendData takes as nothing to send.
     */
    private static long prepareForSubmit(MBasic dbInfo, int send_sum) {
        long lastId_pre = 0L;

        List<MEvent> eventlist = db.getEvents(send_sum);
        if (eventlist.size() > 0) {
            for (int i = 0; i < eventlist.size(); i++) {
                MEvent event = eventlist.get(i);
                if (event.get_id() > lastId_pre) {
                    lastId_pre = event.get_id();
                }
                dbInfo.addList(dbInfo, event.getType(), event.getEvent());
            }
        }
        return lastId_pre;
    }

    /**
     * Does nothing before init has created the session observer.
     */
    public static void updateSessionTime() {
        if (sessionObserver != null) {
            sessionObserver.updateTime();
        }
    }

    /**
     * Thread start and end hooks pass straight through to MInteractionEvent.
     */
    public static void IxnodorThreadStart() {
        MInteractionEvent.threadStart();
    }

    public static void IxnodorThreadStart(Object object) {
        MInteractionEvent.threadStart(object);
    }

    public static void IxnodorThreadEnd(String cls, String methodName) {
        MInteractionEvent.threadEnd(cls, methodName);
    }
}
