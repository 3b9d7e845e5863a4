// Stand-in for the Hyphenate chat SDK's EMVideoMessageBody: a video message's file, thumbnail and duration.
package com.hyphenate.chat;

import android.net.Uri;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final String thumbPath;
    private final int duration;
    private volatile String thumbnailUrl = "";

    public EMVideoMessageBody(String videoFilePath, String thumbPath, int duration) {
        super(new File(videoFilePath));
        this.thumbPath = thumbPath;
        this.duration = duration;
    }

    @Override
    boolean upload() {
        if (!super.upload()) {
            return false;
        }
        File thumb = new File(thumbPath);
        // This is a local file: URI here; the Hyphenate SDK reports the thumbnail's remote URL
        // after upload.
        thumbnailUrl = thumb.isFile() ? Uri.fromFile(thumb).toString() : "";
        return true;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return file.length();
    }
}
