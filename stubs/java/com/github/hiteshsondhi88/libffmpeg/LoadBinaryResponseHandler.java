/*
 * Stand-in for the FFmpegAndroid wrapper's (not served) callback of FFmpeg.loadBinary.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
