// Stand-in for the NetEase IM SDK's NIMClient: hands out the SDK's services (SystemMessageService, MsgService).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    static {
        services.put(MsgService.class, new MsgService() {
        });
        services.put(SystemMessageService.class, new SystemMessageService() {
            private int unread;

            @Override
            public synchronized int querySystemMessageUnreadCountBlock() {
                // Nothing in this stub raises the count, so it stays 0; the NetEase SDK counts the
                // unread system messages it receives.
                return unread;
            }

            @Override
            public synchronized void resetSystemMessageUnreadCount() {
                unread = 0;
            }
        });
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return clazz.cast(service);
    }
}
