/*
 * Runs as an IntentService that records each file to upload as a FILE_UPLOAD row, drives it
 * through compression and a multipart POST, and saves each status change. The intent's command
 * extra picks the job: "new" inserts rows from a parcelled batch, "login" re-queues rows rejected
 * for an invalid token using the fresh token, and "init" re-queues unfinished rows. Each row goes
 * to a FileAsyncTask, which checks the source file and compresses images and large videos into a
 * cache folder. It then calls doUpload, which maps the server's status code onto the row. The
 * database is reached through the application's shared DaoSession.
 */
package com.hs.android.landapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.H5PlusPlugin.pojo.UploadBigFile;
import com.example.H5PlusPlugin.pojo.UploadBigFileBean;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.google.gson.Gson;
import com.hs.android.landapp.HSApplication;
import com.hs.android.landapp.db.bean.FileStatus;
import com.hs.android.landapp.db.bean.FileUpload;
import com.hs.android.landapp.db.dao.FileUploadDao;
import com.hs.android.landapp.utils.CompressUtils;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FileUploadService extends IntentService {
    private static final String TAG = FileUploadService.class.getName();
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_IMAGE = "image";
    private static final String URL_PREFIX = "https://open.landsync.example/rainbow";
    /**
     * Videos up to 5 * 1024 * 1024 = 5,242,880 bytes are uploaded as they are; larger ones are
     * compressed first.
     */
    private static final long VIDEO_SIZE_MAX = 5 * 1024 * 1024;//5MB

    /**
     * One client serves every upload; upLoadFile sets its timeouts before each call.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    public FileUploadService(String name) {
        super(name);
    }

    public FileUploadService() {
        this("FileUploadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The command extra picks the job; values other than the three below do nothing.
        String task = intent.getStringExtra("command");
        switch (task) {
            case "init":
                continueUpload();
                break;
            case "login":
                String token = intent.getStringExtra("token");
                refreshTokenAndUpload(token);
                break;
            case "new":
                UploadBigFileBean uploadBigFileBean = intent.getParcelableExtra("obj");
                newTask(uploadBigFileBean);
                break;
        }
    }

    /**
     * Each item in the batch becomes its own row, sharing the batch's gid and token and starting
     * in INIT.
     */
    private void newTask(UploadBigFileBean uploadBigFileBean) {
        List<UploadBigFile> files = uploadBigFileBean.getItems();
        for (UploadBigFile file : files) {
            FileUpload fileUpload = new FileUpload();
            fileUpload.setGid(uploadBigFileBean.getGid());
            fileUpload.setToken(uploadBigFileBean.getToken());

            fileUpload.setPath(file.getPath());
            fileUpload.setType(file.getType());

            fileUpload.setStatus(FileStatus.INIT);
            // insert returns the new row id and also writes it into fileUpload, so later update
            // calls on this same object reach this row. Only rows that were stored get uploaded.
            long id = HSApplication.getInstance().getDaoSession().getFileUploadDao().insert(fileUpload);
            if (id > 0) {
                uploadOneFile(fileUpload);
            }
        }

    }

    /**
     * Maps the row's type to the server's numeric code, posts compressFile with the token and gid,
     * and stores the status that matches the reply. An unknown type throws before any status is
     * written.
     */
    private void doUpload(FileUpload fileUpload, File compressFile) {
        Log.i("FileAsyncTask", "doUpload");
        int fileType;//1 图片, 2 语音 3 视频
        switch (fileUpload.getType()) {
            case TYPE_IMAGE:
                fileType = 1;
                break;
            case TYPE_AUDIO:
                fileType = 2;
                break;
            case TYPE_VIDEO:
                fileType = 3;
                break;
            default:
                throw new RuntimeException("invalid file type: " + fileUpload.getType());
        }
        if (compressFile.exists()) {
            fileUpload.setStatus(FileStatus.UPLOADING);
            // UPLOADING is saved before the request, so a row cut off mid-upload is picked up
            // again by continueUpload.
            HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
            Map<String, Object> params = new HashMap<>();
            params.put("reqTag", "app");
            params.put("token", fileUpload.getToken());
            params.put("gid", fileUpload.getGid());
            params.put("type", fileType);
            params.put("file", compressFile);
            int result = upLoadFile("app/reserve/saveReserveFile", params);
            Log.i("FileAsyncTask", "upLoadFile result = " + result);
            // Codes from upLoadFile: 0 means stored, and 100 means the token was rejected, so the
            // row waits for a login command. Anything else, including -1 for a local error, marks
            // the row failed.
            switch (result) {
                case 0: {
                    fileUpload.setStatus(FileStatus.UPLOAD_SUC);
                }
                break;
                case 100:
                    fileUpload.setStatus(FileStatus.UPLOAD_INVALID_TOKEN);
                    break;
                default:
                    fileUpload.setStatus(FileStatus.UPLOAD_FAILED);
                    break;
            }

        } else {
            fileUpload.setStatus(FileStatus.COMPRESS_FAILED);
        }

        HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);

    }

    /**
     * Returns the name from its first dot on, so clip.mp4 gives .mp4 and a.tar.gz gives .tar.gz.
     */
    public static String getFileExt(File file) {
        int dotIndex = file.getName().indexOf('.');
        // names without an extension get none
        return dotIndex < 0 ? "" : file.getName().substring(dotIndex);
    }

    /**
     * Processes each row in the background. A missing source marks the row UPLOAD_FILE_NOT_EXISTS,
     * videos and images are compressed into a fresh cache file, audio is sent directly, and the
     * temporary file is removed afterwards.
     */
    private class FileAsyncTask extends AsyncTask<FileUpload, Void, Void> {

        @Override
        protected Void doInBackground(FileUpload... fileUploads) {
            for (final FileUpload fileUpload : fileUploads) {
                Log.i("FileAsyncTask", "updateload one file id=" + fileUpload.getId() + " type=" + fileUpload.getType() + " path=" + fileUpload.getPath());
                File inputFile = new File(fileUpload.getPath());
                if (!inputFile.exists()) {
                    fileUpload.setStatus(FileStatus.UPLOAD_FILE_NOT_EXISTS);
                    HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
                    continue;
                }
                // Temporary copies live in the app cache under upload, and the folder is created
                // on first use.
                File cacheDir = new File(getCacheDir(), "upload");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // A random UUID name keeps tasks from sharing a file, while the source extension
                // is kept, so photo.jpg yields a random name ending in .jpg.
                final File compressFile = new File(cacheDir, UUID.randomUUID().toString() + getFileExt(inputFile));
                if (compressFile.exists()) {
                    compressFile.delete();
                }
                if (TYPE_VIDEO.equals(fileUpload.getType())) {
                    fileUpload.setStatus(FileStatus.COMPRESS_ING);
                    HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
                    if (inputFile.length() > VIDEO_SIZE_MAX) {
                        // The callbacks record the result. On success the upload runs on a new
                        // thread, which deletes the compressed copy only after doUpload returns.
                        CompressUtils.compressVideoSync(FileUploadService.this, fileUpload.getPath(), compressFile.getAbsolutePath(), 640, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onFailure(String s) {
                                Log.i("FileAsyncTask", "compressVideoSync failed: " + s);
                                super.onFailure(s);
                                // A partial output is removed and the row is saved as
                                // COMPRESS_FAILED, so continueUpload will retry it.
                                if (compressFile.exists()) {
                                    compressFile.delete();
                                }
                                fileUpload.setStatus(FileStatus.COMPRESS_FAILED);
                                HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
                            }

                            @Override
                            public void onSuccess(String s) {
                                Log.i("FileAsyncTask", "compressVideoSync success: " + s);
                                super.onSuccess(s);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doUpload(fileUpload, compressFile);
                                        if (compressFile.exists()) {
                                            compressFile.delete();
                                        }
                                    }
                                }).start();

                            }
                        });

                    } else {
                        // Small videos go up uncompressed, and the source file is kept.
                        doUpload(fileUpload, inputFile);
                    }
                    // Skips the shared cleanup below, which would otherwise delete the compressed
                    // copy while the upload thread may still be reading it.
                    continue;
                }
                if (TYPE_AUDIO.equals(fileUpload.getType())) {
                    // audio is sent as is and the source file is removed once the server has it;
                    // it stays for a retry otherwise
                    doUpload(fileUpload, inputFile);
                    if (fileUpload.getStatus() == FileStatus.UPLOAD_SUC && inputFile.exists()) {
                        inputFile.delete();
                    }
                } else if (TYPE_IMAGE.equals(fileUpload.getType())) {
                    fileUpload.setStatus(FileStatus.COMPRESS_ING);
                    HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
                    // A false result means nothing is uploaded and the row is saved as
                    // COMPRESS_FAILED.
                    boolean compressResult = CompressUtils.compressImageSync(fileUpload.getPath(), compressFile.getAbsolutePath(), 1024);
                    if (compressResult) {
                        Log.i("FileAsyncTask", "compressImageSync succeed");
                        doUpload(fileUpload, compressFile);
                    } else {
                        Log.i("FileAsyncTask", "compressImageSync failed");
                        fileUpload.setStatus(FileStatus.COMPRESS_FAILED);
                        HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
                    }

                } else {
                    // An unknown type stops the task with an exception, so rows after it in this
                    // call are not processed.
                    throw new RuntimeException("FileAsyncTask invalid fileUpload type: " + fileUpload.getType());
                }
                // Removes the temporary file for images; for audio it was never created, so this
                // does nothing.
                if (compressFile.exists()) {
                    compressFile.delete();
                }
            }

            return null;
        }
    }


    private void uploadOneFile(FileUpload fileUpload) {
        // Each call starts a separate task with one row.
        new FileAsyncTask().execute(fileUpload);
    }

    private void refreshTokenAndUpload(String newToken) {
        // Status is compared as its stored integer, so getValue is used instead of the enum.
        List<FileUpload> fileUploads = HSApplication.getInstance().getDaoSession().getFileUploadDao().queryBuilder()
                .where(FileUploadDao.Properties.Status.eq(FileStatus.UPLOAD_INVALID_TOKEN.getValue()))
                .build().list();
        if (fileUploads == null || fileUploads.isEmpty()) {
            return;
        }
        for (FileUpload fileUpload : fileUploads) {
            // The new token replaces the rejected one, and the row restarts from INIT.
            fileUpload.setToken(newToken);
            fileUpload.setStatus(FileStatus.INIT);
            HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
            uploadOneFile(fileUpload);
        }
    }

    private void continueUpload() {
        // Every row not finished for good is retried, including failed, interrupted and
        // in-progress rows alike. Left out are invalid-token rows, which wait for a login,
        // successes, and rows whose file was missing. A row with NULL status does not match NOT IN
        // in SQL and is skipped.
        List<FileUpload> fileUploads = HSApplication.getInstance().getDaoSession().getFileUploadDao().queryBuilder()
                .where(FileUploadDao.Properties.Status.notIn(FileStatus.UPLOAD_INVALID_TOKEN.getValue(), FileStatus.UPLOAD_SUC.getValue(), FileStatus.UPLOAD_FILE_NOT_EXISTS.getValue()))
                .build().list();
        if (fileUploads == null || fileUploads.isEmpty()) {
            return;
        }
        for (FileUpload fileUpload : fileUploads) {
            fileUpload.setStatus(FileStatus.INIT);
            HSApplication.getInstance().getDaoSession().getFileUploadDao().update(fileUpload);
            uploadOneFile(fileUpload);
        }
    }

    /**
     * @param urlPath       the target url, first part
     * @param uploadRequest the form fields and files to send to the server
     * @return the status of the response data, 0 for success, 100 for token expired, -1 on error
     */
    public int upLoadFile(String urlPath, Map<String, Object> uploadRequest) {
        // Stays -1 if the request throws or the reply cannot be parsed into a ResponseData.
        int result = -1;
        try {
            // Builds URL_PREFIX (or the system property landapp.url) /urlPath with the
            // application's b value as a query parameter.
            String url = String.format("%s/%s?b=%s", System.getProperty("landapp.url", URL_PREFIX), urlPath, HSApplication.getInstance().getB());
            MultipartBuilder multipartBuilder = new MultipartBuilder()
                    .type(MultipartBuilder.FORM);
            // Files become file parts named after the file, with no media type. Every other value
            // is sent as text through toString, so type 3 is sent as 3.
            for (String key : uploadRequest.keySet()) {
                Object object = uploadRequest.get(key);
                if (!(object instanceof File)) {
                    multipartBuilder.addFormDataPart(key, object.toString());
                } else {
                    File file = (File) object;
                    multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
                }
            }
            RequestBody requestBody = multipartBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // Long waits allow slow transfers of large files; these settings change the shared
            // client for all later calls.
            okHttpClient.setWriteTimeout(1, TimeUnit.HOURS);
            okHttpClient.setReadTimeout(1, TimeUnit.HOURS);
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.body() != null) {
                // Only the status field of the JSON reply is used.
                ResponseData data = new Gson().fromJson(response.body().string(), ResponseData.class);
                if (data != null) {
                    result = data.getStatus();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Gson fills these fields by name from the server's JSON reply.
     */
    private static class ResponseData {
        private int status;
        private String message;
        private String content;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
