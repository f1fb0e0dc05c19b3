/*
 * Drives MyPandoraEntryActivity's start-up permission flow under Robolectric. With the install
 * grant, it shows a rationale for the seven permissions and then requests them with code 0.
 * Without the grant, it sends the user to the unknown-sources settings and finishes. Permission
 * results lead to toasts, and only a denial with no rationale left shows the settings dialog.
 */
package com.hs.android.landapp.activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.hs.android.landapp.PageHost;
import com.hs.android.landapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPandoraEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startAsksForTheSevenPermissionsWithTheRationaleAndStaysWithTheInstallGrant() {
        // A rationale flag on any one of the permissions is enough to make the activity explain
        // itself before requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // launch() grants the install permission first, so the activity stays and goes on to the
        // permission request.
        MyPandoraEntryActivity activity = (MyPandoraEntryActivity) PageHost.launch();

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_permission), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is posted to the main looper, so the looper must be idled before the request
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutTheInstallGrantItOpensTheUnknownSourcesSettingsAndFinishes() {
        // Built without PageHost.launch, so package installs are not allowed and the other branch
        // runs.
        MyPandoraEntryActivity activity = Robolectric.buildActivity(MyPandoraEntryActivity.class).setup().get();

        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The toast and the finish happen together with the settings intent.
        assertEquals(app.getString(R.string.agree_install_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionResultsReachTheCallbacksAndOnlyAPermanentDenialShowsTheSettingsDialog() {
        MyPandoraEntryActivity activity = (MyPandoraEntryActivity) PageHost.launch();
        // While RECORD_AUDIO can still show a rationale, its denial does not count as permanent.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);

        // Each permission's result reaches its callback on its own: the grant toast for the camera
        // and the denial toast for audio.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("用户授权成功"));
        assertTrue(ShadowToast.showedToast("用户授权失败"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A denial with no rationale left counts as permanent and must open the settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
