/*
 * Builds the greenDAO session for the FILE_UPLOAD table. It takes the shared DaoConfig for
 * FileUploadDao and gives this session its own copy with an identity scope, then creates the DAO
 * on it and registers it under the FileUpload entity class.
 */
package com.hs.android.landapp.db.dao;

import com.hs.android.landapp.db.bean.FileUpload;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final FileUploadDao fileUploadDao;
    private final DaoConfig fileUploadDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for FileUploadDao, or get returns null and this line throws.
        // Cloning keeps the identity scope set up below private to this session.
        fileUploadDaoConfig = daoConfigMap.get(FileUploadDao.class).clone();
        fileUploadDaoConfig.initIdentityScope(type);

        fileUploadDao = new FileUploadDao(fileUploadDaoConfig, this);

        registerDao(FileUpload.class, fileUploadDao);
    }

    public void clear() {
        fileUploadDaoConfig.clearIdentityScope();
    }

    public FileUploadDao getFileUploadDao() {
        return fileUploadDao;
    }

}
