/*
 * Upgrades the greenDAO schema. The only migration handled is from version 1 to 2, which adds the
 * REPORTED flag with default 0. Any other version pair leaves the schema unchanged.
 */
package com.hs.android.landapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hs.android.landapp.db.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("onUpgrade", String.format("oldVersion=%d, newVersion=%d", oldVersion, newVersion));
        if (1 == oldVersion && 2 == newVersion) {
            db.execSQL("ALTER TABLE FILE_UPLOAD ADD COLUMN REPORTED INTEGER NOT NULL DEFAULT 0");
        }
    }
}
