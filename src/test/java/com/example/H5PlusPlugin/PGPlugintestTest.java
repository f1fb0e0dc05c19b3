/*
 * Calls three of PGPlugintest's synchronous entry points directly, with a web view backed by the
 * launched activity, the way a page would call them. The test checks the working info the plugin
 * reports, the seven-permission check and its request, and that a log-off is recorded only when a
 * username is given. Each argument array holds one JSON string, built by args.
 */
package com.example.H5PlusPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;

import com.hs.android.landapp.PageHost;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PGPlugintestTest {
    /**
     * The seven runtime permissions that the permission check treats as one set.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created directly instead of through the H5+ feature lookup, so onStart is never called on
     * it.
     */
    private final PGPlugintest plugin = new PGPlugintest();

    @Test
    public void workingInfoGivesThePathTheManifestChannelAndTheSigningCertificateSha1() throws Exception {
        // Gives the package a signing certificate. The plugin hashes it, and the hash must equal
        // the signature asserted below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, (byte) 0x82, 0x01, 0x0a})};

        JSONObject info = new JSONObject(plugin.nativeGetWorkingInfoSync(PageHost.webview(PageHost.launch()), new JSONArray()));

        assertEquals("/sdcard/Android/data/com.hs.android.landapp/apps/__UNI__F887CFC", info.getString("path"));
        // The key is spelled "chanel" in the plugin's output, and the test reads it that way.
        assertEquals("yingyongbao", info.getString("chanel"));
        assertEquals("d48d04258c250f8f2424e052bea2726222595647", info.getString("signature"));
    }

    @Test
    public void checkPermissionIsTrueOnlyWhenAllSevenAreGrantedAndAsksForTheMissingOnes() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity activity = PageHost.launch();
        IWebview webview = PageHost.webview(activity);
        // With all seven granted and a tip present, the result is "true" and no request is made.
        assertEquals("true", plugin.nativeCheckPermissionSync(webview, args("{\"tip\":\"t\"}")));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertEquals("false", plugin.nativeCheckPermissionSync(webview, args("{\"tip\":\"t\"}")));
        // Denying just one permission makes the plugin request all seven again, not only the
        // camera.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Even with every permission granted, leaving out "tip" gives "false".
        assertEquals("false", plugin.nativeCheckPermissionSync(webview, args("{}")));
    }

    @Test
    public void logOffIsRecordedOnlyWithAUsername() {
        IWebview webview = PageHost.webview(PageHost.launch());
        // Without a username, no onProfileSignOff line may appear under the MobclickAgent tag.
        plugin.nativeOnLogOffSucceedSync(webview, args("{}"));
        assertFalse(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("onProfileSignOff")));

        plugin.nativeOnLogOffSucceedSync(webview, args("{\"username\":\"u1\"}"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("onProfileSignOff")));
    }

    /**
     * Wraps the JSON text as the only element of the argument array, as plus.bridge.execSync
     * passes it.
     */
    private static JSONArray args(String json) {
        return new JSONArray().put(json);
    }
}
