// Stand-in for the Hyphenate chat SDK's EMImageMessageBody: an image message's file and size.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Image body whose width and height come from decoding only the file's bounds, 0 if unreadable.
 */
public class EMImageMessageBody extends EMFileMessageBody {
    private final int width;
    private final int height;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), o);
        width = Math.max(o.outWidth, 0);
        height = Math.max(o.outHeight, 0);
    }

    public String thumbnailLocalPath() {
        return getLocalUrl();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
