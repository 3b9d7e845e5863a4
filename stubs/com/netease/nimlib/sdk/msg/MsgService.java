// Stand-in for the NetEase IM SDK's MsgService: the message service (the project only fetches it).
package com.netease.nimlib.sdk.msg;

public interface MsgService {
}
