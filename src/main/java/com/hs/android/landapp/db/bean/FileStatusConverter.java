/*
 * Lets greenDAO store FileStatus as its int value and read it back through fromIntValue. Unknown
 * ints come back as null.
 */
package com.hs.android.landapp.db.bean;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FileStatusConverter implements PropertyConverter<FileStatus, Integer> {
    @Override
    public FileStatus convertToEntityProperty(Integer intValue) {
        return FileStatus.fromIntValue(intValue);
    }

    @Override
    public Integer convertToDatabaseValue(FileStatus fileStatus) {
        return fileStatus.getValue();
    }
}
