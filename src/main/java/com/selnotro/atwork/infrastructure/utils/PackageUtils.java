/*
 * Reads this app's own package metadata (label, version name, version code, package name) through
 * one lookup that returns null on failure. Each getter turns that null into its own default. It
 * also starts the system uninstall screen, reads the package name from an APK file, and checks
 * whether the QQ package is installed.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.List;

public class PackageUtils {

    public static String getAppName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (null == packageInfo) {
            return null;
        }

        // labelRes is resolved through this context's resources, so the name follows the current
        // locale.
        int stringId = packageInfo.applicationInfo.labelRes;

        return context.getResources().getString(stringId);
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        return null == packageInfo ? null : packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        // A failed lookup returns 0 here, null for the version name and app name, and an empty
        // string for the package name.
        return null == packageInfo ? 0 : packageInfo.versionCode;
    }

    public static String getPackageName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        return null == packageInfo ? "" : packageInfo.packageName;
    }

    @Nullable
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            // Any exception is printed and swallowed, and callers then see null.
            packageInfo = manager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**卸载应用**/
    public static void uninstallApp(Activity activity, String packageName){
        Intent intent=new Intent();
        // The "package:" Uri with ACTION_DELETE opens the system uninstall confirmation for that
        // package, and the user must still confirm.
        Uri packageUri = Uri.parse("package:"+packageName);
        intent.setAction("android.intent.action.DELETE");
        intent.setData(packageUri);
        activity.startActivity(intent);
    }



    public static String getApkPackageName(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Returns null for a path that cannot be parsed as an APK, which gives "" below.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            return info.applicationInfo.packageName;
        }
        return "";
    }


    /**
     * 是否已安装 QQ
     * @param context
     * @return 已安装返回 true
     */
    public static boolean isQQInstaled(Context context){
        String PKG_NAME = "com.tencent.mobileqq";  //要检测是否安装的APP包名
        PackageManager packageManager = context.getPackageManager();
        // Walks the full list of installed packages and stops at the first exact package-name
        // match.
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null){
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if(PKG_NAME.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }
}
