// Stand-in for the NetEase IM SDK's NIMPushClient: keeps the Xiaomi push registration (certificate name, app id, key).
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

public class NIMPushClient {
    private static String[] miPush;

    public static synchronized void registerMiPush(Context context, String certificate, String appID, String appKey) {
        miPush = new String[]{certificate, appID, appKey};
    }
}
