/*
 * Enum-like status type with eight fixed instances valued 0 to 7, stored as an int column. A
 * static map turns stored ints back into instances. Equality compares values. toString yields the
 * constant names that the upload report sends as status.
 */
package com.hs.android.landapp.db.bean;

import java.util.HashMap;
import java.util.Map;

public final class FileStatus {
    @Override
    public boolean equals(Object o) {
        if(null!=o && o instanceof FileStatus) {
            return this.value == ((FileStatus)o).value;
        }
        return false;
    }

    /**
     * The constructor is private, so these eight instances are the only ones that exist, and each
     * has a distinct value.
     */
    public static final FileStatus INIT = new FileStatus(0);
    public static final FileStatus COMPRESS_ING = new FileStatus(1);
    public static final FileStatus COMPRESS_FAILED = new FileStatus(2);
    public static final FileStatus UPLOADING = new FileStatus(3);
    public static final FileStatus UPLOAD_SUC = new FileStatus(4);
    public static final FileStatus UPLOAD_FAILED = new FileStatus(5);
    public static final FileStatus UPLOAD_INVALID_TOKEN = new FileStatus(6);
    public static final FileStatus UPLOAD_FILE_NOT_EXISTS = new FileStatus(7);

    private final int value;

    private static final Map<Integer, FileStatus> integerFileStatusMap = new HashMap<>();
    static {
        integerFileStatusMap.put(INIT.value, INIT);
        integerFileStatusMap.put(COMPRESS_ING.value, COMPRESS_ING);
        integerFileStatusMap.put(COMPRESS_FAILED.value, COMPRESS_FAILED);
        integerFileStatusMap.put(UPLOADING.value, UPLOADING);
        integerFileStatusMap.put(UPLOAD_SUC.value, UPLOAD_SUC);
        integerFileStatusMap.put(UPLOAD_FAILED.value, UPLOAD_FAILED);
        integerFileStatusMap.put(UPLOAD_INVALID_TOKEN.value, UPLOAD_INVALID_TOKEN);
        integerFileStatusMap.put(UPLOAD_FILE_NOT_EXISTS.value, UPLOAD_FILE_NOT_EXISTS);
    }

    private FileStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any int without a constant, for example 8 or -1.
     */
    public static FileStatus fromIntValue(int value) {
        return integerFileStatusMap.get(value);
    }

    /**
     * Every instance matches one branch here, so in practice the final null is only a fallback.
     */
    @Override
    public String toString() {
        if(INIT.value==this.value) {
            return "INIT";
        }
        if(COMPRESS_ING.value==this.value) {
            return "COMPRESS_ING";
        }
        if(COMPRESS_FAILED.value==this.value) {
            return "COMPRESS_FAILED";
        }
        if(UPLOADING.value==this.value) {
            return "UPLOADING";
        }
        if(UPLOAD_SUC.value==this.value) {
            return "UPLOAD_SUC";
        }
        if(UPLOAD_FAILED.value==this.value) {
            return "UPLOAD_FAILED";
        }
        if(UPLOAD_INVALID_TOKEN.value==this.value) {
            return "UPLOAD_INVALID_TOKEN";
        }
        if(UPLOAD_FILE_NOT_EXISTS.value==this.value) {
            return "UPLOAD_FILE_NOT_EXISTS";
        }
        return null;
    }
}
