// Stand-in for the NetEase IM SDK's MsgDirectionEnum: a message's direction.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum { Out, In }
