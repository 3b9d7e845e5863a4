// Stand-in for the NetEase IM SDK's SystemMessageType: the system message kinds the project names.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType { AddFriend }
