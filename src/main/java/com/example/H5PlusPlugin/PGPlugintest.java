/*
 * Exposes synchronous native methods to the H5+ web layer. Each one reads a JSON text from index 0
 * of the argument array and passes the data on: to the application object, to the analytics
 * sign-in and sign-off calls, or to FileUploadService through start-service intents that carry a
 * "command" extra. Results go back as JSON wrapped by JSUtil or as the literal strings "true" and
 * "false". Each native method catches every exception and only prints the stack trace, so a
 * failure shows up as an empty object, as "false", or as nothing.
 */
package com.example.H5PlusPlugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.H5PlusPlugin.pojo.UploadBigFileBean;
import com.google.gson.Gson;
import com.hs.android.landapp.HSApplication;
import com.hs.android.landapp.service.FileUploadService;
import com.hs.android.landapp.utils.AppInfoUtils;
import com.hs.android.landapp.utils.Util;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PGPlugintest extends StandardFeature {

    /**
     * Nothing is prepared at start; all work happens inside the individual calls.
     */
    @Override
    public void onStart(Context context, Bundle savedInstanceState, String[] pathOfWidget) {
    }

    public String nativeInitSync(IWebview pWebview, JSONArray array) {
        Log.i("PGPlugintest", "nativeInit array is " + array.toString());
        JSONObject res = new JSONObject();
        try {
            // Index 0 must hold JSON object text; an empty array or a non-object string throws
            // here, and nativeInit is skipped.
            JSONObject json = new JSONObject(array.getString(0));
            HSApplication.getInstance().nativeInit(json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // res is never filled, so the caller always gets an empty JSON object, whether or not
        // nativeInit succeeded.
        return JSUtil.wrapJsVar(res);

    }

    public String nativeGetWorkingInfoSync(IWebview pWebview, JSONArray array) {
        JSONObject res = new JSONObject();
        try {
            // The path is built from the host package name: package com.a.b gives
            // /sdcard/Android/data/com.a.b/apps/ followed by the fixed last segment.
            res.putOpt("path", String.format("/sdcard/Android/data/%s/apps/__UNI__F887CFC",
                    pWebview.getContext().getPackageName()));

            // putOpt leaves out a key whose value is null instead of failing, and an exception
            // here drops every key not yet added.
            res.putOpt("chanel", Util.getChannel());
            res.putOpt("signature", AppInfoUtils.getSignInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(res);

    }

    public String nativeUploadBigFileSync(IWebview pWebview, JSONArray array) {
        Log.i("PGPlugintest", "nativeUploadBigFileSync called");
        // Stays "false" unless parsing and startService both finish without an exception.
        String res = "false";
        try {
            Gson gson = new Gson();
            // Gson maps token, gid and items, each item with type and path, onto the bean, which
            // is Parcelable so it can travel as an intent extra.
            UploadBigFileBean uploadBigFileBean = gson.fromJson(array.getString(0), UploadBigFileBean.class);
            Intent startIntent = new Intent(pWebview.getContext(), FileUploadService.class);
            // The same service also gets "login" commands, so this extra separates a new upload
            // request from a login.
            startIntent.putExtra("command", "new");
            startIntent.putExtra("obj", uploadBigFileBean);
            pWebview.getContext().startService(startIntent);
            res = "true";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void nativeOnLoginSucceedSync(IWebview pWebview, JSONArray array) {
        Log.i("PGPlugintest", "nativeOnLoginSucceedSync called");
        try {
            JSONObject json = new JSONObject(array.getString(0));
            // getString throws if token or username is missing, and then neither the analytics
            // sign-in nor the service start runs.
            String token = json.getString("token");
            String username = json.getString("username");
            Log.i("PGPlugintest", "nativeOnLoginSucceedSync username is " + username);
            MobclickAgent.onProfileSignIn(username);
            Intent startIntent = new Intent(pWebview.getContext(), FileUploadService.class);
            startIntent.putExtra("command", "login");
            startIntent.putExtra("token", token);
            pWebview.getContext().startService(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nativeOnLogOffSucceedSync(IWebview pWebview, JSONArray array) {
        Log.i("PGPlugintest", "nativeOnLogOffSucceedSync array is " + array.toString());
        try {
            JSONObject json = new JSONObject(array.getString(0));
            // The username is read only as a presence check: if it is missing, getString throws
            // and onProfileSignOff is skipped.
            json.getString("username");
            MobclickAgent.onProfileSignOff();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String nativeCheckPermissionSync(IWebview pWebview, JSONArray array) {
        Log.i("PGPlugintest", "nativeCheckPermissionSync array is " + array.toString());
        try {
            JSONObject json = new JSONObject(array.getString(0));
            String tip = json.getString("tip");
            boolean result = Util.checkPermissions(pWebview.getActivity(),tip,0);
            if (result) {
                return "true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the check returns false or when anything throws, including a missing "tip".
        return "false";
    }
}
