/*
 * Shrinks media so its longer side matches a reference size. compressVideoSync decodes one frame
 * to learn the video's dimensions, then passes a scaled FFmpeg command to the application's FFmpeg
 * instance and reports through the caller's handler. compressImageSync decodes an image, redraws
 * it scaled onto an RGB_565 bitmap and writes it as JPEG, returning whether the file was written.
 * Neither method keeps state between calls.
 */
package com.hs.android.landapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.hs.android.landapp.HSApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 资源压缩工具类
 */

public class CompressUtils {

    /**
     * Sizes the output so its longer side equals reference while keeping the aspect ratio, then
     * runs FFmpeg asynchronously; every failure, before or after execute, reaches
     * handler.onFailure.
     */
    public static void compressVideoSync(Context context,String videoPath, String compressVideoPath, int reference,ExecuteBinaryResponseHandler handler) {
        Log.i("FileAsyncTask", "compressVideoSync");
        HSApplication application = HSApplication.getInstance();
        File video = new File(videoPath);
        if (application.getFFmpeg() == null || !video.exists()) {
            handler.onFailure(application.getFFmpeg() == null ? "application.getFFmpeg() is null" : videoPath + " file not exists");
            return;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // Only the frame's size is used; the frame near 1 microsecond is decoded with
            // OPTION_CLOSEST, and a null frame throws into the catch below.
            Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
            int videoWidth = bitmap.getWidth();
            int videoHeight = bitmap.getHeight();
            bitmap.recycle();
            retriever.release();
            int width = reference;
            int height = reference;
            // The longer side keeps reference and the other is divided by the aspect ratio:
            // 1000x500 with reference 640 gives ratio 2 and 640x320; a square frame takes the else
            // branch and stays reference x reference.
            if (videoWidth > videoHeight) {
                float ratio = (float) videoWidth / videoHeight;
                height = (int) (height / ratio);
            } else {
                float ratio = (float) videoHeight / videoWidth;
                width = (int) (width / ratio);
            }
            // One argument each, so a path containing a space stays whole.
            String[] command = {"-y", "-i", videoPath, "-threads", String.valueOf(DeviceInfo.getNumberOfCPUCores()),
                    "-s", width + "x" + height, "-b:v", "500k", "-b:a", "48k", "-ac", "1", "-r", "24", compressVideoPath};
            // The command overwrites the output (-y), scales to the computed size and targets 500k
            // video with 48k mono audio at 24 frames per second; execute returns at once and
            // results arrive through handler.
            application.getFFmpeg().execute(command, handler);
        } catch (Exception e) {
            e.printStackTrace();
            handler.onFailure(String.valueOf(e));
        }
    }

    public static boolean compressImageSync(String imagePath, String compressPath, int reference) {
        boolean result = false;
        Log.i("FileAsyncTask", "compressImageSync");
        File oldFile = new File(imagePath);
        if (oldFile.exists()) {
            File f = new File(compressPath);
            // Any earlier output at compressPath is deleted before decoding, even when the decode
            // then fails and false is returned.
            if (f.exists())
                f.delete();
            // decodeFile returns null for an unreadable image, which fails the compression.
            Bitmap bitmap = BitmapFactory.decodeFile(oldFile.getAbsolutePath());
            Log.i("FileAsyncTask", "after decodeFile");
            if (bitmap == null)
                return false;
            try {
                float scaleX;
                float scaleY;
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    // For a 4000x3000 image with reference 1000, the scale is 4, giving 1000x750.
                    scaleX = (float) bitmap.getWidth() / reference;
                    scaleY = scaleX;
                } else {
                    // Portrait and square images divide by height instead: 3000x4000 with
                    // reference 1000 gives 750x1000; an image smaller than reference gets a scale
                    // below 1 and is enlarged, so 500x400 becomes 1000x800.
                    scaleX = (float) bitmap.getHeight() / reference;
                    scaleY = scaleX;
                }
                // RGB_565 stores 16 bits per pixel with no alpha channel, so any transparency is
                // lost in the output.
                Bitmap compressBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() / scaleX), (int) (bitmap.getHeight() / scaleY), Bitmap.Config.RGB_565);
                Log.i("FileAsyncTask", "createBitmap");
                try {
                    Canvas canvas = new Canvas(compressBitmap);
                    // A null source rectangle draws the whole source bitmap, scaled into a
                    // destination rectangle the size of compressBitmap.
                    canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth() / scaleX, bitmap.getHeight() / scaleY),
                            null);
                    Log.i("FileAsyncTask", "drawBitmap");
                    try (FileOutputStream out = new FileOutputStream(f);
                         BufferedOutputStream bos = new BufferedOutputStream(out)) {
                        compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        Log.i("FileAsyncTask", "compressed");
                        bos.flush();
                        out.flush();
                        // Set only after compress and both flushes finish; a write failure is
                        // logged and leaves result false.
                        result = true;
                    } catch (Exception e) {
                        Log.e("FileAsyncTask", "compressImageSync failed", e);
                    }
                } finally {
                    // These finally blocks recycle both bitmaps on every path, including a write
                    // failure.
                    compressBitmap.recycle();
                }
            } finally {
                bitmap.recycle();
            }
        } else {
            Log.i("FileAsyncTask", "compressImageSync file not exists");
        }
        Log.i("FileAsyncTask", "compressImageSync result=" + result);
        return result;
    }
}
