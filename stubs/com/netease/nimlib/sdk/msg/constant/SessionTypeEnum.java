// Stand-in for the NetEase IM SDK's SessionTypeEnum: the session kinds the project names.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum { P2P }
