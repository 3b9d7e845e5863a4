// Stand-in for the NetEase IM SDK's CustomNotification: a custom notification (the project only names it).
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {
}
