/*
 * Static file and app helpers. These copy an asset into internal storage, unpack a zip stream into
 * a directory while rejecting entries that resolve outside it, and read the channel string from
 * manifest meta-data. They also check and request a fixed set of runtime permissions through
 * EasyPermissions. deleteDirectory, cleanDirectory and forceDelete call one another to delete a
 * tree depth-first, and the package-private close helpers are shared by the copy method.
 */
package com.hs.android.landapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.hs.android.landapp.HSApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import pub.devrel.easypermissions.EasyPermissions;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * destinationPath is resolved under the app's internal files directory; streams are closed
     * on success and failure alike.
     */
    public static boolean copyBinaryFromAssetsToData(Context context, String filename, String destinationPath) {

        File file = context.getFilesDir();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(filename);
            outputStream = new FileOutputStream(new File(file, destinationPath));

            // Copies in 4 KB chunks until read returns EOF (-1), writing only the n bytes each
            // read filled.
            byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
            int n = 0;
            while (EOF != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }

            return true;
        } catch (IOException e) {
            Log.e(TAG, "issue in coping binary from assets to data. ", e);
            return false;
        } finally {
            // Runs after both the return and the catch; the output is flushed before closing, and
            // a null stream from a failed open is skipped.
            close(outputStream);
            close(inputStream);
        }
    }

    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Null-tolerant and swallows IOException, so cleanup never masks the copy's own result.
     */
    static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    static void close(OutputStream os) {
        if (os != null) {
            try {
                os.flush();
                os.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void unZipFile(InputStream inputStream, String targetDir) throws IOException, FileNotFoundException, ZipException {
        int BUFFER = 1024;
        String strEntry; //保存每个zip的条目名称
        BufferedOutputStream dest = null; //缓冲输出流
        ZipInputStream zin = new ZipInputStream(inputStream);
        ZipEntry entry;
        // entries must stay inside the target directory
        String basePath = new File(targetDir).getCanonicalPath();
        while ((entry = zin.getNextEntry()) != null) {
            strEntry = entry.getName(); //获取zip名
            String outPathString = targetDir + "/" + strEntry;
            String entryPath = new File(outPathString).getCanonicalPath();
            // Canonical paths resolve "..": with targetDir /data/t, entry "../t2/a" becomes
            // /data/t2/a, which starts with "/data/t" but not "/data/t/", so it is rejected before
            // anything is written for it.
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                throw new IOException("Entry is outside of the target dir: " + strEntry);
            }
            if (entry.isDirectory()) {
                System.out.println("正在创建解压目录 - " + strEntry);
                File file = new File(outPathString);
                if (!file.exists()) {
                    file.mkdirs();
                }
                continue;
            } else {
                System.out.println("正在创建解压文件 - " + strEntry);
                // Parent directories are created from the text before the last "/", which covers
                // entries whose directories were not listed separately.
                String lastDirPath = outPathString.substring(0, outPathString.lastIndexOf("/"));
                File l_dir = new File(lastDirPath);
                if (!l_dir.exists()) {
                    l_dir.mkdirs();
                }
            }

            FileOutputStream fos = new FileOutputStream(targetDir + "/" + strEntry);
            dest = new BufferedOutputStream(fos);
            int count;
            byte[] data = new byte[BUFFER];
            // Each read returns -1 at the end of the current entry, and the wrapper is never
            // closed, because closing it would also close zin and stop the loop over later
            // entries.
            BufferedInputStream is = new BufferedInputStream(zin);
            while ((count = is.read(data)) != -1) {
                dest.write(data, 0, count);
            }
            dest.close();
        }
        // Closing the ZipInputStream also closes the caller's inputStream.
        zin.close();
    }

    public static String getChannel() {
        String channel = "";

        try {
            ApplicationInfo info = HSApplication.getInstance().getPackageManager().
                    getApplicationInfo(HSApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the package lookup fails or the UMENG_CHANNEL meta-data value is
            // missing or empty.
            if (info != null && info.metaData != null) {
                String ch = info.metaData.getString("UMENG_CHANNEL");
                if (ch != null && !ch.isEmpty()) {
                    channel = ch;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.e("", "当前渠道为：" + channel);

        return channel;
    }

    public static boolean checkPermissions(Activity activity, String rationale, int requestCode) {
        String[] mPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        // Returns true only when all seven permissions are already granted; otherwise it asks for
        // all of them and returns false, and the user's answer reaches the activity later through
        // its permission callback.
        if (EasyPermissions.hasPermissions(activity, mPermissions)) {
            return true;
        } else
            EasyPermissions.requestPermissions(activity, rationale, requestCode, mPermissions);
        return false;
    }

    public static void deleteDirectory(final File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        // Contents must be removed first, because File.delete removes only an empty directory.
        cleanDirectory(directory);
        if (!directory.delete()) {
            final String message =
                    "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    public static void cleanDirectory(final File directory) throws IOException {
        if (!directory.exists()) {
            final String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            final String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        final File[] files = directory.listFiles();
        if (files == null) {  // null if security restricted
            throw new IOException("Failed to list contents of " + directory);
        }

        // A failing child does not stop the loop; the rest are still deleted and only the last
        // IOException is rethrown.
        IOException exception = null;
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            try {
                forceDelete(file);
            } catch (final IOException ioe) {
                exception = ioe;
            }
        }

        if (null != exception) {
            throw exception;
        }
    }

    public static void forceDelete(final File file) throws IOException {
        // Directories recurse through deleteDirectory; a missing plain file fails with
        // FileNotFoundException instead of counting as deleted.
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            if (!file.exists()) {
                throw new FileNotFoundException("File does not exist: " + file);
            }
            if (!file.delete()) {
                final String message =
                        "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }
}
