/*
 * Checks whether this app's own process and user id hold a permission; only PERMISSION_GRANTED
 * counts as true.
 */
package com.talvavia.dysdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检查
 */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
