/*
 * Uses PolyRecentContactObserver's notification id to dismiss its new-message notification from
 * outside that class.
 */
package com.netease.im.polyUtils;

import android.app.NotificationManager;
import android.content.Context;

import com.netease.im.polylogin.PolyRecentContactObserver;

public class BadgeUtil {
    /**
     * Clears the new-message notification that PolyRecentContactObserver shows.
     */
    public static void resetBadgeCount(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing does nothing.
        nm.cancel(PolyRecentContactObserver.MESSAGE_NOTIFY_ID);
    }
}
