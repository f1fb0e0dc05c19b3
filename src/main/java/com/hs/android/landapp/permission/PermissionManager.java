/*
 * Wraps EasyPermissions so an activity can check a set of permissions and ask for the missing ones
 * with a rationale message.
 */
package com.hs.android.landapp.permission;

import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限判断管理器类
 */

public class PermissionManager {

    /**
     * 判断权限
     *
     * @return true 成功
     */
    public static boolean checkPermission(Activity context, String[] perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }


    /**
     * The outcome comes back to the activity's permission result callback with requestCode, for
     * example WRITE_PERMISSION_CODE.
     */
    public static void requestPermission(Activity context, String rationale, int requestCode, String[] perms) {
        EasyPermissions.requestPermissions(context, rationale, requestCode, perms);
    }

}
