// Stand-in for the NetEase IM SDK's SystemMessage: a system message's kind and attachment.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

public class SystemMessage {
    private SystemMessageType type;
    private Object attachObject;

    public SystemMessageType getType() {
        return type;
    }

    public Object getAttachObject() {
        return attachObject;
    }
}
