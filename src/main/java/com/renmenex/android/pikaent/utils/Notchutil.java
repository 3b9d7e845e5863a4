package com.renmenex.android.pikaent.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class Notchutil {

    /** Whether the activity's window has a display cutout (never before Android 9). */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
