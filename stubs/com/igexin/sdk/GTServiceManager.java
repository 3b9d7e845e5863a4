// Stand-in for the Getui push SDK's GTServiceManager: the push activity only wakes the SDK, then closes.
package com.igexin.sdk;

import android.app.Activity;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onActivityCreate(Activity activity) {
        activity.finish();
    }
}
