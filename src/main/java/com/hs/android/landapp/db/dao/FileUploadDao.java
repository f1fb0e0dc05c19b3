/*
 * Maps FileUpload objects to rows of the FILE_UPLOAD table for greenDAO. It creates and drops the
 * table, binds an entity's fields into insert and update statements, and reads rows back from a
 * cursor. After an insert it writes the generated row id into the entity. Properties, createTable,
 * both bindValues methods and both readEntity methods all rely on the same column positions, so
 * the seven columns must stay in the same order in each of them. The status field passes through a
 * FileStatusConverter in both directions.
 */
package com.hs.android.landapp.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.hs.android.landapp.db.bean.FileStatus;
import com.hs.android.landapp.db.bean.FileStatusConverter;
import com.hs.android.landapp.db.bean.FileUpload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_UPLOAD".
*/
public class FileUploadDao extends AbstractDao<FileUpload, Long> {

    public static final String TABLENAME = "FILE_UPLOAD";

    /**
     * Properties of entity FileUpload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the column's position, Java type, field name, whether it is the
         * primary key, and the SQL column name. Queries such as Status.eq compare the stored
         * integer, so callers pass the converted value, not the FileStatus.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property Gid = new Property(2, String.class, "gid", false, "GID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Reported = new Property(5, int.class, "reported", false, "REPORTED");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
    }

    /**
     * One converter serves every read and write of the status column.
     */
    private final FileStatusConverter statusConverter = new FileStatusConverter();

    public FileUploadDao(DaoConfig config) {
        super(config);
    }
    
    public FileUploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an autoincrementing key, so an insert with a null id gets a new row id. REPORTED
        // is the only column declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_UPLOAD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TOKEN\" TEXT," + // 1: token
                "\"GID\" TEXT," + // 2: gid
                "\"TYPE\" TEXT," + // 3: type
                "\"PATH\" TEXT," + // 4: path
                "\"REPORTED\" INTEGER NOT NULL ," + // 5: reported
                "\"STATUS\" INTEGER);"); // 6: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_UPLOAD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileUpload entity) {
        // Clearing first matters because statements are reused. A field that is null on this
        // entity is left unbound, so it is written as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(3, gid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
        // reported is a primitive int, so it is always bound, matching the NOT NULL column.
        stmt.bindLong(6, entity.getReported());
 
        FileStatus status = entity.getStatus();
        if (status != null) {
            // The enum is stored as the integer returned by the converter; a null status leaves
            // the column NULL.
            stmt.bindLong(7, statusConverter.convertToDatabaseValue(status));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileUpload entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(3, gid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
        stmt.bindLong(6, entity.getReported());
 
        FileStatus status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, statusConverter.convertToDatabaseValue(status));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the row's slice, so offset points at _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileUpload readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its position, and NULL cells become null fields. The
        // exception is reported, which is read with getInt directly because the column cannot be
        // NULL.
        FileUpload entity = new FileUpload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.getInt(offset + 5), // reported
            cursor.isNull(offset + 6) ? null : statusConverter.convertToEntityProperty(cursor.getInt(offset + 6)) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileUpload entity, int offset) {
        // Fills an existing instance using the same column mapping as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReported(cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : statusConverter.convertToEntityProperty(cursor.getInt(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FileUpload entity, long rowId) {
        // Runs after an insert, so the caller's object carries the new row id. FileUploadService
        // relies on this when it later updates the same object.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FileUpload entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(FileUpload entity) {
        // An entity without an id has no row yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update and refresh work on this entity type.
        return true;
    }
    
}
