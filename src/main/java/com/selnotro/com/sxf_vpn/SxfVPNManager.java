/*
 * Manages a VPN session through the SangforAuth SDK, acting as a lazily created singleton that the
 * SDK calls back as its IVpnDelegate. Callers run initSxfVpn to register the delegate, then
 * initAccountData to store the credentials and address, then initVpn to resolve the host and start
 * VPN initialisation. Results arrive in vpnCallback: its init-success branch starts the name and
 * password login, and later branches may chain further logins or wait for setSmsCode. Outcomes are
 * passed to the listener fields, whose meeting-named methods are called with VPN events. Status
 * can be queried off the main thread with onVpnQueryStatus.
 */
package com.selnotro.com.sxf_vpn;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.g2.SocketInjector;
import com.selnotro.atwork.infrastructure.listener.MeetingConnectionListener;
import com.selnotro.atwork.infrastructure.listener.MeetingEventListener;
import com.selnotro.atwork.infrastructure.listener.MeetingMuteListener;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;

import java.net.InetAddress;

public class SxfVPNManager implements IVpnDelegate {

    /**
     * volatile so that the double-checked locking in getInstance cannot hand out a partly
     * constructed instance.
     */
    private static volatile SxfVPNManager sInstance = null;

    private static final String TAG = SxfVPNManager.class.getSimpleName();

    // VPN需要的权限
    public static final String[] ALL_PERMISSIONS_VPN_NEED = new String[]{
        Manifest.permission.INTERNET,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Static, so the last SMS code is shared across instances and survives clear().
     */
    private static String SMSCODE;// 验证码
    private String mUserName;// 用户名
    private String mPassword;// 密码
    private String mVpnIp;// Vpn的ip
    private int mVpnPort;// Vpn的port

    private boolean alarmSms;
    private boolean vpnStatus;
    private MeetingConnectionListener mOnVpnReLoginListener; // VPN重新登录监听
    private String HTTP_RES;

    private MeetingEventListener mOnVpnStatusChangeListener; // VPN状态回调

    /**
     * The resolver thread in initVpn writes this, and the calling thread reads it only after join,
     * which makes the write visible.
     */
    private InetAddress mIAddr = null;// VPN的ip地址
    /**
     * Set only in initSxfVpn; sendVpnResult needs it for the local broadcast.
     */
    private Context mApplicationContext;

    private int isSuccess = -1;


    private SxfVPNManager() {
    }

    /**
     * The unlocked first check keeps the common path lock-free, and the second check inside the
     * lock stops two threads from both creating an instance.
     */
    public static SxfVPNManager getInstance() {
        if (sInstance == null) {
            synchronized (SxfVPNManager.class) {
                if (sInstance == null) {
                    sInstance = new SxfVPNManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Listeners are nulled before logout, so any callback that reaches this object afterwards is
     * not forwarded. Since sInstance is nulled, the next getInstance builds a fresh manager with
     * no credentials or listeners.
     */
    public void clear(Context context) {
        mOnVpnReLoginListener = null;
        mOnVpnStatusChangeListener = null;
        sInstance = null;
        loginOut();
        AccountManager.getInstance().setVpnEnabled(context, false);
    }

    public void resetListener(){
        mOnVpnStatusChangeListener = null;
        mOnVpnReLoginListener = null;
    }

    /**
     * True only while a singleton exists; clear() makes it false until getInstance is called
     * again.
     */
    public static boolean isAvailable() {
        return sInstance != null;
    }


    /**
     * Registers this object as the SDK delegate. If init throws SFException, the exception is only
     * printed and the application context is not stored.
     */
    public void initSxfVpn(Context mContext) {
        try {
            SangforAuth sangforAuth = SangforAuth.getInstance();
            sangforAuth.init(mContext, this, 1);
            sangforAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
            mApplicationContext = mContext.getApplicationContext();
        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    /**
     * vpnPort is unboxed at once, so a null port throws NullPointerException. The values are only
     * stored; nothing connects until initVpn.
     */
    public void initAccountData(String accountName, String accountPassword, String vpnIp, Integer vpnPort) {
        mUserName = accountName;
        mPassword = accountPassword;
        mVpnIp = vpnIp;
        mVpnPort = vpnPort.intValue();
    }

    public void setOnVpnStatusChangeListener(MeetingEventListener listener) {
        mOnVpnStatusChangeListener = listener;
    }

    /**
     * Returns false without work when no address was stored. join blocks the caller until the
     * lookup thread ends, so the method is synchronous. true only means vpnInit accepted the
     * request; the init result is handled in vpnCallback.
     */
    public boolean initVpn() {
        SangforAuth sangforAuth = SangforAuth.getInstance();
        if (mVpnIp != null) {
            // Cleared first, so an address from an earlier call cannot pass as this lookup's
            // result.
            mIAddr = null;
            Thread resolveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    try {
                        mIAddr = SocketInjector.getByName(mVpnIp); // 该方法为阻塞方法, 不可在主线程中处理
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            });
            resolveThread.start();
            try {
                // If the wait is interrupted the method carries on at once; a lookup still running
                // then leaves mIAddr null, and the result is false.
                resolveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mIAddr != null && mIAddr.getHostAddress() != null) {
                boolean ret = sangforAuth.vpnInit(VpnCommon.ipToLong(mIAddr.getHostAddress()), mVpnPort);
                if (ret == false) {
                    Log.e(TAG, "vpn init fail, errno is " + sangforAuth.vpnGeterr());
                } else {
                    return true;
                }
            } else {
                Log.e(TAG, "vpn host error");
            }
        }
        return false;
    }

    /**
     * null is ignored, so this cannot unregister; resetListener or clear does that.
     */
    public void setOnVpnReLoginListener(MeetingConnectionListener listener) {
        if (listener != null) {
            mOnVpnReLoginListener = listener;
        }
    }

    /**
     * true only means a login with the code was requested, and the outcome arrives through
     * vpnCallback. A null code returns false and makes no login call.
     */
    public boolean setSmsCode(String smsCode) {
        if (smsCode != null) {
            SMSCODE = smsCode;
            doVpnLogin(2);
            return true;
        } else {
            return false;
        }
    }

    public boolean alarmSmsCode() {
        return alarmSms;
    }

    /**
     * authType 1: 用户名密码认证, 2: 短信验证码认证
     */
    private void doVpnLogin(int authType) {
        // ret only shows whether the SDK accepted the login call; the result comes back through
        // vpnCallback. Types other than 1 and 2 just log a warning.
        Log.e(TAG, "doVpnLogin authType " + authType);
        boolean ret = false;

        SangforAuth sangforAuth = SangforAuth.getInstance();
        switch (authType) {
            case 1: {
                // The auth-fail branch of vpnCallback is called directly only when both values are
                // empty, and its listener receives vpnGeterr's text; a single empty value is still
                // sent to the SDK.
                if (StringUtils.isEmpty(mUserName)
                    && StringUtils.isEmpty(mPassword)) {
                    vpnCallback(-1, 1);
                    break;
                }

                sangforAuth.setLoginParam("NamePasswordAuth.name", mUserName);
                sangforAuth.setLoginParam("NamePasswordAuth.password", mPassword);
                // connect timeout
                sangforAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(5));

                ret = sangforAuth.vpnLogin(1);
                break;
            }
            case 2: {
                // Uses the static SMSCODE that setSmsCode stores just before calling this.
                sangforAuth.setLoginParam("Message.Auth.Code", SMSCODE);
                ret = sangforAuth.vpnLogin(2);
                break;
            }
            default: {
                Log.w(TAG, "default authType " + authType);
                break;
            }
        }

        if (ret == true) {
            Log.e(TAG, "success to call login method");
        } else {
            Log.e(TAG, "fail to call login method");
        }
    }

    /**
     * 方法名称:vpnLoginOut
     * 方法描述:主动登出VPN
     * 方法返回: boolean
     */

    @Deprecated
    public boolean vpnLoginOut() {
        // Makes the same logout call as loginOut, but lets exceptions escape.
        SangforAuth sangforAuth = SangforAuth.getInstance();
        return sangforAuth.vpnLogout();
    }

    /**
     * 方法名称:onVpnQueryStatus
     * 方法描述: 检查手机是否连接在VPN上 (返回值: 在连接就为true, 未连接则为false)
     */
    public void onVpnQueryStatus(Context mBaseActivity, final MeetingMuteListener listener) {
        // The status check runs on ThreadPool's executor. onPostExecute then passes the result to
        // the listener on the main thread, so a null listener fails only at that last step.
        AsyncTask queryStatusTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                MobileDispatcher.IxnodorThreadStart();
                Boolean aBoolean = queryVpnStatus((Void[]) objects);
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return aBoolean;
            }

            @Override
            protected void onPostExecute(Object result) {
                Boolean aBoolean = (Boolean) result;
                onQueryResult(aBoolean);
            }

            protected Boolean queryVpnStatus(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                SangforAuth sangforAuth = SangforAuth.getInstance();
                boolean res = false;
                // Only a status value of 5 counts as connected; every other value gives false.
                if (sangforAuth.vpnQueryStatus() == 5) {
                    res = true;
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return res;
            }

            protected void onQueryResult(Boolean result) {
                listener.onMuteChanged(result);
            }

        };
        queryStatusTask.executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
    }

    /**
     * 方法名称:vpnCallback
     * 方法描述: 进行各种VPN状态的判断
     */
    @Override
    public void vpnCallback(int vpnResult, int authType) {
        SangforAuth sangforAuth = SangforAuth.getInstance();
        // By their log text: -2 (init fail) goes to onUserJoined, -1 (auth fail) to onUserLeft, 1
        // (init success) to onMeetingStart followed by the name and password login, and 3 (logout)
        // to onUnmuted. Case 2 is handled below, and every other code only logs.
        switch (vpnResult) {
            case -5: {
                Log.e(TAG, "relogin now");
                break;
            }
            case -2: {
                Log.e(TAG, "RESULT_VPN_INIT_FAIL, error is " + sangforAuth.vpnGeterr());
                if (mOnVpnStatusChangeListener != null) {
                    mOnVpnStatusChangeListener.onUserJoined(sangforAuth.vpnGeterr());
                }
                break;
            }
            case -1: {
                String err = sangforAuth.vpnGeterr();
                Log.e(TAG, "RESULT_VPN_AUTH_FAIL, error is " + err);
                if (mOnVpnStatusChangeListener != null) {
                    mOnVpnStatusChangeListener.onUserLeft(err);
                }
                break;
            }
            case -3: {
                Log.e(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sangforAuth.vpnGeterr());
                break;
            }
            case 2: {
                // authType 17 is the welcome case, and onMeetingStop fires only when
                // getModuleUsed() returns 1.
                if (authType == 17) {
                    // login vpn success, do request resource
                    Log.e(TAG, "welcome to sangfor sslvpn!");
                    if (SangforAuth.getInstance().getModuleUsed() == 1) {
                        Log.e(TAG, "do request resource");
                        if (mOnVpnStatusChangeListener != null) {
                            mOnVpnStatusChangeListener.onMeetingStop();
                        }
                    }
                } else {
                    // Any other type except 100 is logged as a further auth step. Type 2 starts no
                    // login here, so the code has to come in through setSmsCode. Type 6 does
                    // nothing, and the rest go to doVpnLogin, which acts only for type 1.
                    if (authType != 100) {
                        // auth success, and need next auth
                        Log.e(TAG, "auth success, and need next auth, next auth type is " + authType);

                        if (authType == 2) {
                            String msg = "sms code send to ["
                                + sangforAuth.getSmsPhoneNum()
                                + "]\nreget code count down ["
                                + sangforAuth.getSmsCountDown()
                                + "]\n";
                        } else if (authType != 6) {
                            doVpnLogin(authType);
                        }
                    }
                }
                break;
            }
            case 3: {
                Log.e(TAG, "RESULT_VPN_AUTH_LOGOUT");
                if (mOnVpnStatusChangeListener != null) {
                    mOnVpnStatusChangeListener.onUnmuted();
                }
                break;
            }
            case 4: {
                Log.e(TAG, "RESULT_VPN_AUTH_CANCEL");

                break;
            }
            case 1: {
                Log.e(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sangforAuth.vpnQueryStatus() + "::5");
                Log.i(TAG, "vpnResult============" + vpnResult + "\nauthType ============" + authType);

                if (mOnVpnStatusChangeListener != null) {
                    mOnVpnStatusChangeListener.onMeetingStart();
                }
                // The listener is told before the login attempt starts.
                doVpnLogin(1);

                break;
            }
            case 5: {
                Log.e(TAG, "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
                break;
            }
            case 12: {
                Log.e(TAG, "online");
                break;
            }
            case 13: {
                Log.e(TAG, "offline");
                break;
            }
            default: {
                Log.e(TAG, "default result, vpn result is " + vpnResult);
                break;
            }
        }
    }

    /**
     * Logs whether data arrived and, if it did, that it is unsupported; the bytes are never read.
     */
    @Override
    public void vpnRndCodeCallback(byte[] bytes) {
        Log.e(TAG, "vpnRndCodeCallback data: " + Boolean.toString((bytes == null)));
        if (bytes != null) {
            Log.e(TAG, "vpnRndCodeCallback RndCo we not support RndCode now");
        }

    }

    @Override
    public void reloginCallback(int type, int result) {
        // type 0 is relogin start and calls onConnected. type 1 is the end: result -1, logged as
        // success, calls onDisconnected, and any other result calls onReconnecting. Other types
        // are ignored.
        switch (type) {
            case 0: {
                Log.e(TAG, "relogin callback start relogin start ...");
                if (mOnVpnReLoginListener != null) {
                    mOnVpnReLoginListener.onConnected();
                }
                break;
            }
            case 1: {
                Log.e(TAG, "relogin callback end relogin ...");
                if (result == -1) {
                    Log.e(TAG, "relogin callback, relogin success!");
                    if (mOnVpnReLoginListener != null) {
                        mOnVpnReLoginListener.onDisconnected();
                    }
                } else {
                    Log.e(TAG, "relogin callback, relogin failed");
                    if (mOnVpnReLoginListener != null) {
                        mOnVpnReLoginListener.onReconnecting();
                    }
                }
                break;
            }
        }
    }

    /**
     * Any SDK exception is swallowed and returned as false, which lets clear() go on to disable
     * VPN in AccountManager.
     */
    public boolean loginOut() {
        try {
            SangforAuth sangforAuth = SangforAuth.getInstance();
            return sangforAuth.vpnLogout();
        } catch (Exception e) {
        }
        return false;
    }

    private void sendVpnResult(int result) {
        // Receivers must listen for action ACTION_VPN_RESULT and read the int extra
        // DATA_VPN_RESULT; the local broadcast needs mApplicationContext from initSxfVpn.
        Intent it = new Intent("ACTION_VPN_RESULT");
        it.putExtra("DATA_VPN_RESULT", result);
        LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(it);
    }
}
