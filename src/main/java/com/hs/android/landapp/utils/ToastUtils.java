/*
 * Shows a short toast through the application context instead of the passed one.
 */
package com.hs.android.landapp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String str) {
        Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
    }
}
