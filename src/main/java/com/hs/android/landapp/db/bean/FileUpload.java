/*
 * A greenDAO entity for one row of FILE_UPLOAD: one file that an upload request sends, with the
 * request's token and gid, the file's type and path, its progress and whether analytics has seen
 * it. The upload services create and update these rows. Tests find a row by its path.
 */
package com.hs.android.landapp.db.bean;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * One file of an upload request and its progress; a row of table FILE_UPLOAD.
 */
@Entity
public class FileUpload {
    /**
     * Left null before an insert so that greenDAO assigns the next key. The tests pass null to the
     * all-args constructor for this reason.
     */
    @Id(autoincrement = true)
    private Long id;
    private String token;
    private String gid;
    /**
     * The tests use "image", "audio" and "video" here.
     */
    private String type;
    /**
     * UploadJobsTest looks a row up by this value alone, so it expects one row per path.
     */
    private String path;
    /**
     * 1 once the row has been reported to analytics.
     */
    @NotNull
    private int reported;
    /**
     * Stored in an INTEGER column through FileStatusConverter. MySQLiteOpenHelperTest writes
     * FileStatus.getValue() directly into STATUS and reads back the same enum.
     */
    @Convert(converter = FileStatusConverter.class, columnType = Integer.class)
    private FileStatus status;

    public FileUpload(Long id, String token, String gid, String type, String path, int reported,
            FileStatus status) {
        this.id = id;
        this.token = token;
        this.gid = gid;
        this.type = type;
        this.path = path;
        this.reported = reported;
        this.status = status;
    }

    /**
     * Leaves reported at 0, which counts as unreported, and status at null.
     */
    public FileUpload() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGid() {
        return this.gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getReported() {
        return this.reported;
    }

    public void setReported(int reported) {
        this.reported = reported;
    }

    public FileStatus getStatus() {
        return this.status;
    }

    public void setStatus(FileStatus status) {
        this.status = status;
    }
}
