/*
 * Tracks which permission names a single request still awaits and turns each per-name status into
 * the client's callbacks. PermissionManager fills the pending set through addPendingPermissions,
 * then feeds statuses in through onPermissionResult or onPermissionStatus, and each status removes
 * its name from the set. A grant, or an accepted not-found, posts onAllPermissionsGranted once the
 * set is empty; a denial posts onPermissionDenied at once. The abstract callbacks are posted to
 * the main looper through a Handler. The boolean result tells the manager whether this callback is
 * finished.
 */
package com.selnotro.atwork.infrastructure.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionCallback {
    private static final String TAG = PermissionCallback.class.getSimpleName();

    /**
     * Names this callback still waits on; it is read and changed only inside synchronized methods.
     */
    private final Set<String> pendingPermissions;

    private Looper looper;


    public PermissionCallback() {
        pendingPermissions = new HashSet<>(1);
        // The looper is fixed to the main thread, so the abstract callbacks run there whichever
        // thread delivers the status.
        looper = Looper.getMainLooper();
    }

    /**
     * 权限全部授予
     */
    public abstract void onAllPermissionsGranted();

    /**
     * 权限拒绝
     */
    public abstract void onPermissionDenied(String permission);

    /**
     * 权限不存在
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        Log.d(TAG, "Permission not found: " + permission);
        // Returning true treats an unknown name like a grant; an override that returns false turns
        // it into a denial instead.
        return true;
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as a denial. A result for a name this
     * callback is not waiting on belongs to another request, so it is ignored.
     */
    @CallSuper
    protected final synchronized boolean onPermissionResult(@NonNull String permission, int result) {
        if (!pendingPermissions.contains(permission)) {
            return false;
        }
        return result == PackageManager.PERMISSION_GRANTED ? onPermissionStatus(permission, PermissionStatus.GRANTED) : onPermissionStatus(permission, PermissionStatus.DENIED);
    }

    @CallSuper
    protected final synchronized boolean onPermissionStatus(@NonNull final String permission, PermissionStatus status) {
        // True means this callback is finished. It becomes false only while other names are still
        // pending after a grant or an accepted not-found, or for a status none of the branches
        // handle.
        boolean cleanup = true;
        pendingPermissions.remove(permission);

        if (status == PermissionStatus.GRANTED) {
            // Example: with pending {A, B}, a grant for A leaves {B} and returns false; a later
            // grant for B empties the set, posts onAllPermissionsGranted and returns true.
            if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllPermissionsGranted();
                    }
                });
            } else {
                cleanup = false;
            }

        } else if (status == PermissionStatus.DENIED) {
            // A denial returns true even while other names are still pending, so a single denied
            // name ends the whole request.
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDenied(permission);
                }
            });

        } else if (status == PermissionStatus.NOT_FOUND) {
            if (onPermissionNotFound(permission)) {
                if (pendingPermissions.isEmpty()) {
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            onAllPermissionsGranted();
                        }
                    });
                } else {
                    cleanup = false;
                }
            } else {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied(permission);
                    }
                });
            }
        } else {
            cleanup = false;
        }

        return cleanup;
    }

    @CallSuper
    protected final synchronized void addPendingPermissions(@NonNull String[] permissions) {
        Collections.addAll(pendingPermissions, permissions);
    }
}
