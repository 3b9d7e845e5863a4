// Stand-in for the NetEase IM SDK's SDKOptions: the SDK's setup options.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
