// Stand-in for the Hyphenate chat SDK's EMOptions: client options (kept; the in-process server needs none of them).
package com.hyphenate.chat;

public class EMOptions {
    boolean acceptInvitationAlways;
    boolean autoTransferMessageAttachments;
    boolean autoDownloadThumbnail;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoTransferMessageAttachments(boolean value) {
        autoTransferMessageAttachments = value;
    }

    public void setAutoDownloadThumbnail(boolean value) {
        autoDownloadThumbnail = value;
    }
}
