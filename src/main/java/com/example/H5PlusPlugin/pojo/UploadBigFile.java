/*
 * Holds one upload item's type and path and makes it Parcelable, so that lists of items can travel
 * inside UploadBigFileBean through an Intent.
 */
package com.example.H5PlusPlugin.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadBigFile implements Parcelable {
    private String type;
    private String path;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public UploadBigFile(){
    }

    /**
     * Reads in the same order writeToParcel writes, type then path; changing only one of the two
     * orders would swap or corrupt the values.
     */
    protected UploadBigFile(Parcel in) {
        type = in.readString();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel.createTypedArrayList uses CREATOR to rebuild each item of UploadBigFileBean's list.
     */
    public static final Creator<UploadBigFile> CREATOR = new Creator<UploadBigFile>() {
        @Override
        public UploadBigFile createFromParcel(Parcel in) {
            return new UploadBigFile(in);
        }

        @Override
        public UploadBigFile[] newArray(int size) {
            return new UploadBigFile[size];
        }
    };
}
