/*
 * Carries an upload request made of a token, a gid and a list of UploadBigFile items. Gson parses
 * it from JSON, and it then crosses to a service as a Parcelable intent extra.
 */
package com.example.H5PlusPlugin.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UploadBigFileBean implements Parcelable {
    private String token;
    private String gid;
    private List<UploadBigFile> items;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return this.gid;
    }

    public void setItems(List<UploadBigFile> items) {
        this.items = items;
    }

    /**
     * The no-argument constructor lets Gson create the bean before filling its fields from JSON.
     */
    public UploadBigFileBean(){

    }

    /**
     * The read order must match writeToParcel: token, gid, then the typed list. Each item is
     * rebuilt through UploadBigFile.CREATOR, and a null list written by writeTypedList comes back
     * as null.
     */
    public UploadBigFileBean(Parcel in) {
        token = in.readString();
        gid = in.readString();
        items = in.createTypedArrayList(UploadBigFile.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(gid);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild the bean when the service reads the "obj" extra from its
     * intent.
     */
    public static final Creator<UploadBigFileBean> CREATOR = new Creator<UploadBigFileBean>() {
        @Override
        public UploadBigFileBean createFromParcel(Parcel in) {
            return new UploadBigFileBean(in);
        }

        @Override
        public UploadBigFileBean[] newArray(int size) {
            return new UploadBigFileBean[size];
        }
    };

    public List<UploadBigFile> getItems() {
        return this.items;
    }
}
