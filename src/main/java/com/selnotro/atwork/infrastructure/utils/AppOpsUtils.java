/*
 * Reports whether the app holds an app-op permission. From API 19 it calls AppOpsManager.checkOp
 * by reflection with an op code, the calling uid and the package name, and counts a result of 0 as
 * granted; below 19 it tests one bit of the application flags instead. Any reflection failure
 * gives false.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class AppOpsUtils {

    private static final String TAG = "POP_PERMISSIONS";
    public static boolean hasPopPermission(Context context) {
        if(Build.VERSION.SDK_INT >= 19) {
            return checkAppOp(context, 24);
        } else {
            int flag = context.getApplicationInfo().flags;
            // Masking and then comparing with the same value is true only when that single bit is
            // set.
            flag = flag & 0x8000000;
            return flag == 0x8000000;
        }
    }

    @TargetApi(19)
    public static boolean checkAppOp(Context context, int OP_SYSTEM_ALERT_WINDOW) {
        if(Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> aClass = Class.forName(appOpsMgr.getClass().getName());//得到AppOpsManager的字节码文件
                Class[] paramClass = new Class[3];
                paramClass[0] = int.class;
                paramClass[1] = int.class;
                paramClass[2] = String.class;
                // getDeclaredMethod searches only the manager's runtime class itself, not its
                // superclasses, so checkOp must be declared on that exact class.
                Method method = aClass.getDeclaredMethod("checkOp", paramClass);
                Object[] param = new Object[3];
                param[0] = OP_SYSTEM_ALERT_WINDOW;
                param[1] = Binder.getCallingUid();
                param[2] = context.getPackageName();

                int invoke = (int) method.invoke(appOpsMgr, param);
                Log.e(TAG, "0 invoke " + invoke);
                return invoke == 0;// 0表示有权限
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }
}
