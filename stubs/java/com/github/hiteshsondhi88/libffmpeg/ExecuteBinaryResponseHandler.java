/*
 * Stand-in for the FFmpegAndroid wrapper's (not served) callback of FFmpeg.execute; each method
 * gets ffmpeg's output.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }
}
