/*
 * Builds a version-1 database by hand with the old FILE_UPLOAD columns and one row. The test then
 * opens it through MySQLiteOpenHelper at schema version 2. It checks that the row survives the
 * upgrade with its status and path intact and with REPORTED = 0.
 */
package com.hs.android.landapp.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.hs.android.landapp.db.bean.FileStatus;
import com.hs.android.landapp.db.bean.FileUpload;
import com.hs.android.landapp.db.dao.DaoMaster;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteOpenHelperTest {

    @Test
    public void upgradeFromVersionOneAddsReportedAndKeepsRowsAsUnreported() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("v1.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-1 table: every column of the current one except REPORTED.
        old.execSQL("CREATE TABLE \"FILE_UPLOAD\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TOKEN\" TEXT,"
                + "\"GID\" TEXT,\"TYPE\" TEXT,\"PATH\" TEXT,\"STATUS\" INTEGER);");
        // STATUS holds the enum's getValue() number, which is what the converter reads back.
        old.execSQL("INSERT INTO FILE_UPLOAD (TOKEN, GID, TYPE, PATH, STATUS) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"t", "g", "video", "/v.mp4", FileStatus.UPLOAD_FAILED.getValue()});
        // With version 1 stored, opening the helper at SCHEMA_VERSION 2 runs its upgrade instead
        // of onCreate.
        old.setVersion(1);
        old.close();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(app, "v1.db", null);
        List<FileUpload> rows = new DaoMaster(helper.getWritableDatabase()).newSession().getFileUploadDao().loadAll();

        assertEquals(1, rows.size());
        // Old rows come out as unreported, so start-up will report them.
        assertEquals(0, rows.get(0).getReported());
        assertEquals(FileStatus.UPLOAD_FAILED, rows.get(0).getStatus());
        assertEquals("/v.mp4", rows.get(0).getPath());
    }
}
