// Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: how message notifications look (defaults only).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
