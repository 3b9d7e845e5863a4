/*
 * Handles the click broadcast from Notify by showing a short toast, reading nothing from the
 * intent.
 */
package com.getui.reactnativegetui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotifyClickBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context,"点击通知123456",Toast.LENGTH_SHORT).show();
    }
}
