// Stand-in for the Hyphenate chat SDK's EMFileMessageBody: a message body carrying a file, which the chat server
// takes on sending (its remote URL is then set).
package com.hyphenate.chat;

import android.net.Uri;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    final File file;
    volatile String remoteUrl = "";

    EMFileMessageBody(File file) {
        this.file = file;
    }

    /** Uploads the file to the stand-in server (in this process it stays where it is); false when it isn't there. */
    boolean upload() {
        if (!file.isFile()) {
            return false;
        }
        remoteUrl = Uri.fromFile(file).toString();
        return true;
    }

    public String getLocalUrl() {
        return file.getPath();
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFileName() {
        return file.getName();
    }
}
