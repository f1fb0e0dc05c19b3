/*
 * Checks two parts of HSApplication start-up. The first is that it opens the database, reports
 * each unreported FILE_UPLOAD row to analytics once, and starts the daemon service. The second is
 * that it removes the H5 app's working copy only when that copy's manifest version is older than
 * the bundled one. onCreate is called again by hand after Robolectric's own call so that the rows
 * or files set up in the test are seen.
 */
package com.hs.android.landapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hs.android.landapp.db.bean.FileStatus;
import com.hs.android.landapp.db.bean.FileUpload;
import com.hs.android.landapp.db.dao.FileUploadDao;
import com.hs.android.landapp.service.DaemonService;
import com.hs.android.landapp.utils.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HSApplicationTest {

    @Test
    public void startOpensTheDatabaseReportsUnreportedUploadsOnceAndStartsTheDaemon() throws Exception {
        // Robolectric has already run onCreate by this point, so the database file and the daemon
        // start exist before the test body runs.
        HSApplication app = (HSApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("dandelion.db").exists());
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        FileUploadDao dao = app.getDaoSession().getFileUploadDao();
        // One row is unreported (0) and the other is already reported (1).
        dao.insert(new FileUpload(null, "t", "g", "image", "/a.jpg", 0, FileStatus.UPLOAD_SUC));
        dao.insert(new FileUpload(null, "t", "g", "audio", "/b.amr", 1, FileStatus.UPLOAD_FAILED));

        app.onCreate();

        // Reporting happens off the test thread, so the test polls every 20 ms, for up to 10
        // seconds, until no row has REPORTED = 0.
        long deadline = System.currentTimeMillis() + 10_000;
        while (app.getDaoSession().getFileUploadDao().queryBuilder()
                .where(FileUploadDao.Properties.Reported.eq(0)).count() > 0) {
            assertTrue("rows still unreported", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // Exactly one event is logged: the row already marked 1 is not sent again. The payload
        // carries the type and the status enum name.
        assertEquals(1, ShadowLog.getLogsForTag("MobclickAgent").stream()
                .filter(log -> log.msg.startsWith("onEvent file_upload_tasks")).count());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals(
                "onEvent file_upload_tasks {\"fileType\":\"image\",\"status\":\"UPLOAD_SUC\"}")));
    }

    @Test
    public void startDeletesTheWorkingCopyOfTheH5AppOnlyWhenItIsOlderThanTheBundledOne() throws Exception {
        HSApplication app = (HSApplication) RuntimeEnvironment.getApplication();
        File www = new File("/sdcard/Android/data/com.hs.android.landapp/apps/__UNI__F887CFC/www");
        // Finds the topmost directory that mkdirs will create, so the finally block removes only
        // what this test made.
        File made = www;
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        www.mkdirs();
        try {
            File manifest = new File(www, "manifest.json");
            Files.write(manifest.toPath(), "{\"version\":{\"name\":\"1.0.3\"}}".getBytes(StandardCharsets.UTF_8));
            // A working copy at 1.0.3 survives start-up.
            app.onCreate();
            assertTrue(manifest.exists());

            Files.write(manifest.toPath(), "{\"version\":{\"name\":\"0.9.10\"}}".getBytes(StandardCharsets.UTF_8));
            // At 0.9.10 the copy is older than the bundled app, so the whole www directory is
            // deleted.
            app.onCreate();
            assertFalse(www.exists());
        } finally {
            Util.deleteDirectory(made);
        }
    }
}
