/*
 * Sets up app-wide state when the process starts and hands it out through a static instance.
 * onCreate runs in order: it stores the instance, refreshes the unpacked web-app directory if the
 * bundled copy is newer, and opens the greenDAO session. It then reports unreported upload rows to
 * analytics on a background thread, loads the FFmpeg binary and starts the daemon service. Other
 * code reaches the database session, the usable FFmpeg instance and the value saved by nativeInit
 * through the getters.
 */
package com.hs.android.landapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.google.gson.Gson;
import com.hs.android.landapp.db.MySQLiteOpenHelper;
import com.hs.android.landapp.db.bean.FileUpload;
import com.hs.android.landapp.db.dao.DaoMaster;
import com.hs.android.landapp.db.dao.DaoSession;
import com.hs.android.landapp.db.dao.FileUploadDao;
import com.hs.android.landapp.service.DaemonService;
import com.hs.android.landapp.service.FileUploadService;
import com.hs.android.landapp.utils.Util;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.application.DCloudApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理全局变量
 */
public class HSApplication extends DCloudApplication {
    private static final String TAG = "HSApplication";

    /**
     * Gson serializes this payload into a JSON string holding fileType and status, sent as one
     * analytics event per upload row.
     */
    private static class UMengUploadEvent {
        private String fileType;
        private String status;

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    private FFmpeg ffmpeg;
    private DaoSession daoSession;
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static HSApplication hsApplication;
    private String initValue;

    public static HSApplication getInstance() {
        return hsApplication;
    }

    /**
     * Returns the shared FFmpeg only when the device reports a non-empty FFmpeg version, which
     * shows the binary is usable. It returns null when the instance was never created, when the
     * version is empty, or when the query throws.
     */
    public FFmpeg getFFmpeg() {
        FFmpeg result = null;
        if (null != ffmpeg) {
            try {
                String version = ffmpeg.getDeviceFFmpegVersion();
                if (!StringUtils.isEmpty(version)) {
                    result = ffmpeg;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public String getB() {
        return initValue;
    }

    /**
     * getString throws when the key is missing, so in that case neither the stored value nor the
     * service start happens, and any earlier value stays.
     */
    public void nativeInit(JSONObject json) {
        try {
            initValue = json.getString("b");
            // start FileUploadService
            Intent startIntent = new Intent(this, FileUploadService.class);
            startIntent.putExtra("command", "init");
            startService(startIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取manifest中的version.name
    private String getUniAppManifestVersion(InputStream inputStream) {
        // Joins all lines without separators, which is harmless for JSON, then returns
        // version.name trimmed. It returns null on an IOException; the caller still closes the
        // stream it passed in.
        String ret = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String content = "";
            String line;
            while (null != (line = br.readLine())) {
                content += line;
            }
            br.close();

            com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) JSON.parse(content);
            com.alibaba.fastjson.JSONObject version = (com.alibaba.fastjson.JSONObject) jsonObject.get("version");
            ret = String.valueOf(version.get("name"));
            ret = ret.trim();
        } catch (IOException e) {
            Log.e(TAG, "getUniAppManifestVersion error", e);
        }

        return ret;
    }

    // 逐段比较版本号, 1.0.10 < 1.1.0; 缺少的段按0计
    private static int compareVersion(String a, String b) {
        // Example: "2" vs "1.9" compares 2 with 1 in the first segment and returns a positive
        // value at once. Each segment must be a decimal integer, otherwise parseInt throws
        // NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // 当assets中的版本较新时，清空/sdcard/Android/data/xxxx/apps/__UNI__F887CFC/www目录
    private void checkUniAppVersion() {
        try {
            File workingPath = new File(String.format("/sdcard/Android/data/%s/apps/__UNI__F887CFC/www", getPackageName()));
            File workingManifestFile = new File(workingPath, "manifest.json");
            // Without a working manifest there is nothing to compare, so the directory is left as
            // it is.
            if (!workingManifestFile.exists()) {
                Log.i(TAG, "checkUniAppVersion workingManifestFile does not exist");
            } else {
                Log.i(TAG, "checkUniAppVersion workingManifestFile exists");
                InputStream inputStream = getAssets().open("apps/__UNI__F887CFC/www/manifest.json");
                String assetsManifestVersion = getUniAppManifestVersion(inputStream);
                inputStream.close();

                inputStream = new FileInputStream(workingManifestFile);
                String workingManifestVersion = getUniAppManifestVersion(inputStream);
                inputStream.close();

                Log.i(TAG, "checkUniAppVersion assetsManifestVersion=" + assetsManifestVersion
                        + ", workingManifestVersion=" + workingManifestVersion);

                // Only a strictly older working copy is deleted; equal versions keep it. Example:
                // working 1.0.9 against assets 1.0.10 gives 9 < 10, so the directory is removed.
                if (compareVersion(workingManifestVersion, assetsManifestVersion) < 0) {
                    Log.i(TAG, "checkUniAppVersion delete workingPath");
                    Util.deleteDirectory(workingPath);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "checkUniAppVersion error", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that getInstance already works for everything below, including the
        // background report task.
        hsApplication = this;

        // Runs synchronously on the main thread, so its file reads add to startup time.
        checkUniAppVersion();

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);

        // greenDao init
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, "dandelion.db", null);
        // Must be assigned before the AsyncTask is started, because doInBackground reads
        // daoSession directly.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();

        // report file upload
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Selects rows whose REPORTED column is 0; MySQLiteOpenHelper adds that column
                // with default 0, so rows from before the upgrade are reported too.
                List<FileUpload> list = daoSession.getFileUploadDao().queryBuilder().where(FileUploadDao.Properties.Reported.eq(0)).build().list();
                if (null != list) {
                    for (FileUpload fileUpload : list) {
                        UMengUploadEvent event = new UMengUploadEvent();
                        event.setFileType(fileUpload.getType());
                        event.setStatus(fileUpload.getStatus().toString());
                        MobclickAgent.onEvent(hsApplication, "file_upload_tasks", (new Gson()).toJson(event));

                        // The row is marked only after its event is sent, so each row is reported
                        // once across launches. A row whose update did not finish is sent again on
                        // the next start.
                        fileUpload.setReported(1);
                        HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
                    }
                }
                return null;
            }
        }.execute();

        ffmpeg = FFmpeg.getInstance(this);
        try {
            // Loading runs asynchronously; a failure only shows a toast, and later callers detect
            // an unusable binary through getFFmpeg returning null.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(HSApplication.this, R.string.device_not_supported_message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable t) {
            // A synchronous failure shows its message as a toast and startup continues.
            Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
        }

        DaemonService.startup(this);
    }

}
