/*
 * Stand-in for the FFmpegAndroid wrapper (com.writingminds:FFmpegAndroid, not served): it hands
 * the work on to the machine's ffmpeg program, run as a process.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * onSuccess when the ffmpeg program runs, onFailure when it does not.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) {
        if (run("-version") == 0) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
    }

    /**
     * The version word of "ffmpeg version X ...", or "" when the program does not run.
     */
    public String getDeviceFFmpegVersion() {
        StringBuilder output = new StringBuilder();
        if (run(output, "-version") != 0 || !output.toString().startsWith("ffmpeg version ")) {
            return "";
        }
        return output.toString().split("\\s+")[2];
    }

    /**
     * Runs ffmpeg with the arguments on its own thread and reports its output to the handler.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        // Handlers run on this new thread, unlike FFmpegAndroid, which calls them on the main
        // thread; a call while one runs starts another process instead of throwing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                if (FFmpeg.this.run(output, cmd) == 0) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
            }
        }).start();
    }

    private int run(String... args) {
        return run(new StringBuilder(), args);
    }

    /**
     * Returns the exit code, or -1 when the program can't be started.
     */
    private int run(StringBuilder output, String... args) {
        List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            output.append(bytes.toString("UTF-8"));
            return process.waitFor();
        } catch (IOException e) {
            output.append(e.toString());
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
