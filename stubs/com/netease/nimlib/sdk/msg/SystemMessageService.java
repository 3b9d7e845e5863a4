// Stand-in for the NetEase IM SDK's SystemMessageService: the count of unread system messages.
package com.netease.nimlib.sdk.msg;

public interface SystemMessageService {
    int querySystemMessageUnreadCountBlock();

    void resetSystemMessageUnreadCount();
}
