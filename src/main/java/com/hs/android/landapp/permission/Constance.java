/*
 * Holds shared request codes, plus the storage-write permission list and the rationale text shown
 * when asking for it.
 */
package com.hs.android.landapp.permission;

import android.Manifest;

/**
 * 权限常量类
 */

public final class Constance {
    public static final int PICTURE_CODE = 10;
    public static final int GALLERY_CODE = 11;
    public static final int WRITE_PERMISSION_CODE = 110;
    public static final String WRITE_PERMISSION_TIP = "为了正常使用，请允许读写权限!";
    public static final String[] PERMS_WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

}
