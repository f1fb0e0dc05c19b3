/*
 * Stand-in for Umeng's analytics set-up (a reporting service, not served): it writes each call to
 * the log under tag "MobclickAgent".
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("MobclickAgent", "init deviceType=" + deviceType);
    }

    public static void setProcessEvent(boolean enable) {
        Log.i("MobclickAgent", "setProcessEvent " + enable);
    }
}
