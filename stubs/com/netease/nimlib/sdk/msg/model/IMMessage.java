// Stand-in for the NetEase IM SDK's IMMessage: the members of a message the project reads.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface IMMessage {
    String getUuid();

    SessionTypeEnum getSessionType();

    MsgDirectionEnum getDirect();

    MsgTypeEnum getMsgType();

    boolean isRemoteRead();
}
