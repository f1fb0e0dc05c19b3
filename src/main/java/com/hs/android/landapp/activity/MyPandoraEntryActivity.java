/*
 * Entry activity that asks for runtime permissions at launch. On Android 8.0 and later it also
 * requires the right to install packages. Without that right it opens the system settings screen
 * for unknown sources, shows a hint and finishes itself, so the user must grant it and relaunch.
 * Permission results go through EasyPermissions, which calls back into the granted and denied
 * handlers here.
 */
package com.hs.android.landapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.hs.android.landapp.R;
import com.hs.android.landapp.utils.ToastUtils;
import com.hs.android.landapp.utils.Util;

import io.dcloud.PandoraEntryActivity;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MyPandoraEntryActivity extends PandoraEntryActivity implements EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CODE_APP_INSTALL = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request code 0 is the code EasyPermissions later passes to onPermissionsGranted and
        // onPermissionsDenied.
        Util.checkPermissions(this, getString(R.string.request_permission), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = isHasInstallPermissionWithO(this);
            // The activity finishes right after launching the settings screen, so it does not wait
            // for the settings result.
            if (!hasInstallPermission) {
                startInstallPermissionSettingActivity(this);
                Toast.makeText(this, R.string.agree_install_permission, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }

        return context.getPackageManager().canRequestPackageInstalls();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES); //注意这个是8.0新API
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 来自权限管理的跳转回调
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding here lets EasyPermissions match the results and call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        ToastUtils.showToast(getApplicationContext(), "用户授权成功");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtils.showToast(getApplicationContext(), "用户授权失败");
        // After a permanent denial the system no longer shows a prompt, so the dialog sends the
        // user to the app's settings page instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
