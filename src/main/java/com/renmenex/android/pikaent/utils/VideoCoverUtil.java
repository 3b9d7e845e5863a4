/*
 * Extracts a cover image from a local video file and saves it as a JPEG in app-private storage.
 */
package com.renmenex.android.pikaent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class VideoCoverUtil {

    /**
     * Writes the video's first frame as files/videocovertmp/<video name>.jpg under the app's files
     * and returns its absolute path, or "" when the frame can't be had.
     */
    public static String getVideoCover(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The time is in microseconds, and OPTION_CLOSEST_SYNC takes the key frame nearest it.
            // A null bitmap makes compress throw, which the catch turns into "".
            Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            String name = new File(videoPath).getName();
            // Only an extension after the first character is stripped: "clip.mp4" becomes "clip",
            // while ".hidden" keeps its name. A cover with the same name overwrites the earlier
            // one.
            if (name.lastIndexOf('.') > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            File file = new File(context.getFilesDir(), "videocovertmp/" + name + ".jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.i("VideoCoverUtil", "getVideoCover exception -->> ", e);
            return "";
        } finally {
            // Runs on success and failure alike; its own exceptions are swallowed so they can't
            // replace the return value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
