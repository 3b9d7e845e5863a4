// Stand-in for the NetEase IM SDK's MsgTypeEnum: the message kinds the project names.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum { tip, notification }
