/*
 * Singleton that requests runtime permissions and routes the results to registered
 * PermissionCallback objects. A request first registers its callback. Below API 23, it then
 * reports each name's status at once. Otherwise it reports unknown and already-granted names
 * during filtering, and asks the system only for denied names that no earlier request is still
 * waiting on. The host must pass the system's result to onRequestPermissionsResult, which offers
 * every result to every callback and drops each one that finishes. Known names come from the
 * public fields of Manifest.permission, loaded once in the constructor. pendingPermissions is
 * shared across requests, so a name is asked for only once at a time.
 */
package com.selnotro.atwork.infrastructure.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 权限管理器
 */

public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();

    private static PermissionManager instance = null;

    private final Set<String> pendingPermissions;

    private final Set<String> systemPermissions;

    private final List<PermissionCallback> callbacks;

    private PermissionManager() {
        pendingPermissions = new HashSet<>(1);
        systemPermissions = new HashSet<>(1);
        callbacks = new ArrayList<>(1);
        loadSystemPermissions();
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * 加载系统权限
     */
    private synchronized void loadSystemPermissions() {
        // Reflection reads each public field of Manifest.permission; these fields are static, so
        // the argument passed to get is ignored.
        for (Field field : Manifest.permission.class.getFields()) {
            String value = null;
            try {
                value = (String) (field.get(""));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                Log.e(TAG, "Could not access field", e);
            }
            systemPermissions.add(value);
        }
    }

    /**
     * 注册权限请求回调
     */
    private synchronized void registerCallback(@NonNull String[] permissions, @Nullable PermissionCallback callback) {
        if (callback != null) {
            // The callback is given every requested name, including ones already granted; those
            // are removed as the filtering step reports them.
            callback.addPendingPermissions(permissions);
            callbacks.add(callback);
        }
    }

    /**
     * 删除权限请求回调
     */
    private synchronized void removeCallback(@Nullable PermissionCallback callback) {
        for (Iterator<PermissionCallback> iterator = callbacks.iterator(); iterator.hasNext(); ) {
            PermissionCallback existing = iterator.next();
            // Removal is by identity, and any null entries found along the way are dropped too.
            if (existing == callback || existing == null) {
                iterator.remove();
            }
        }
    }

    /**
     * 判断权限是否有效
     */
    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // A name not found in Manifest.permission is reported as held; a null context always gives
        // false.
        return context != null && (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !systemPermissions.contains(permission));
    }

    /**
     * 请求权限
     */
    public synchronized void requestPermissions(@Nullable Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {

        if (activity == null) {
            return;
        }

        //注册请求权限回调
        registerCallback(permissions, callback);

        // Below API 23, permissions are granted at install time, so each name's status is reported
        // straight away and the system is never asked.
        if (Build.VERSION.SDK_INT < 23) {
            notifyPermissionStatus(activity, permissions, callback);
            // No system result will follow on this path, so the callback is dropped as soon as
            // every name has been reported.
            removeCallback(callback);

        } else {
            //获取未授权的权限
            List<String> unGrantedPermissions = filterUngrantedPermissions(activity, permissions, callback);

            // Every name was already granted or unknown and has been reported during filtering, so
            // the callback is finished, unless some names still await an earlier result.
            if (unGrantedPermissions.isEmpty() && !containsPending(permissions)) {
                removeCallback(callback);
            } else if (!unGrantedPermissions.isEmpty()) {
                String[] requestPermissions = unGrantedPermissions.toArray(new String[unGrantedPermissions.size()]);
                // Marking these names as pending makes an overlapping request skip them and wait
                // on this result instead.
                pendingPermissions.addAll(unGrantedPermissions);

                // The request code is always 1; results are matched to callbacks by permission
                // name, not by this code.
                ActivityCompat.requestPermissions(activity, requestPermissions, 1);
            }
        }
    }

    /**
     * 请求权限
     */
    public synchronized void requestPermissions(@NonNull Fragment fragment, @NonNull String[] permissions, @Nullable PermissionCallback callback) {

        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        //注册请求权限回调
        registerCallback(permissions, callback);

        if (Build.VERSION.SDK_INT < 23) {
            notifyPermissionStatus(activity, permissions, callback);
            removeCallback(callback);

        } else {
            //获取未授权的权限
            List<String> unGrantedPermissions = filterUngrantedPermissions(activity, permissions, callback);

            // Same completion rule as the Activity overload: finish only when nothing was asked
            // for and no name still awaits an earlier result.
            if (unGrantedPermissions.isEmpty() && !containsPending(permissions)) {
                removeCallback(callback);
            } else if (!unGrantedPermissions.isEmpty()) {
                String[] requestPermissions = unGrantedPermissions.toArray(new String[unGrantedPermissions.size()]);
                pendingPermissions.addAll(unGrantedPermissions);

                // The fragment receives the system result, so its host code must forward that
                // result to onRequestPermissionsResult.
                fragment.requestPermissions(requestPermissions, 1);
            }
        }
    }

    /**
     * 权限请求结果
     */
    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionCount = permissions.length;
        // Only the shorter of the two arrays is walked, so mismatched lengths cannot index past
        // either one.
        if (grantResults.length < permissionCount) {
            permissionCount = grantResults.length;
        }

        // Every registered callback sees every result, and acts only on the names it is waiting
        // on. A callback is removed as soon as one result reports it finished, or if it is null.
        for (Iterator<PermissionCallback> iterator = callbacks.iterator(); iterator.hasNext(); ) {
            PermissionCallback callback = iterator.next();
            for (int i = 0; i < permissionCount; i++) {
                // Example: a callback pending on {CAMERA, MIC} gets CAMERA granted, which returns
                // false and keeps it, then MIC denied, which returns true and removes it.
                if (callback == null || callback.onPermissionResult(permissions[i], grantResults[i])) {
                    iterator.remove();
                    break;
                }
            }
        }

        for (int i = 0; i < permissionCount; i++) {
            // Released names can be asked for again by later requests.
            pendingPermissions.remove(permissions[i]);
        }
        // An interrupted request returns empty arrays, so every pending name is released.
        if (permissionCount == 0) {
            pendingPermissions.clear();
        }
    }

    /**
     * 通知权限授权状态
     */
    private void notifyPermissionStatus(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {

        for (String permission : permissions) {
            if (callback != null) {
                if (!systemPermissions.contains(permission)) {
                    // Names outside Manifest.permission are reported as NOT_FOUND, so the
                    // callback's onPermissionNotFound decides whether they count as granted.
                    callback.onPermissionStatus(permission, PermissionStatus.NOT_FOUND);

                } else if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    callback.onPermissionStatus(permission, PermissionStatus.DENIED);

                } else {
                    callback.onPermissionStatus(permission, PermissionStatus.GRANTED);
                }
            }
        }
    }

    /**
     * 获取未授权的权限
     */
    @NonNull
    private List<String> filterUngrantedPermissions(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        List<String> result = new ArrayList<>(permissions.length);

        for (String permission : permissions) {
            if (!systemPermissions.contains(permission)) {
                if (callback != null) {
                    callback.onPermissionStatus(permission, PermissionStatus.NOT_FOUND);
                }

            } else if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // A denied name already pending is left out of this system request; its status
                // arrives with the earlier result, which this callback also sees because it holds
                // the name as pending.
                if (!pendingPermissions.contains(permission)) {
                    result.add(permission);
                }

            } else if (callback != null) {
                callback.onPermissionStatus(permission, PermissionStatus.GRANTED);
            }
        }

        return result;
    }

    /**
     * True if any requested name is still waiting on a result from an earlier request.
     */
    private boolean containsPending(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (pendingPermissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }
    public void clear() {
        // Afterwards any result that arrives reaches no callback, and every name can be requested
        // again.
        pendingPermissions.clear();
        callbacks.clear();
    }

}
