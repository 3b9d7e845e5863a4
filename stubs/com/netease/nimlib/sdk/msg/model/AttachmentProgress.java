// Stand-in for the NetEase IM SDK's AttachmentProgress: an attachment transfer's progress (the project only names it).
package com.netease.nimlib.sdk.msg.model;

public class AttachmentProgress {
}
