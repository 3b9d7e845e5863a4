// Stand-in for the Getui push SDK's PushManager: keeps the app's push settings (context, push service, push activity).
package com.igexin.sdk;

import android.app.Activity;
import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    Context context;
    Class<? extends GTIntentService> intentService;
    Class<? extends Activity> pushActivity;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    // Not public: callers reach it by reflection.
    void registerPushActivity(Context context, Class<? extends Activity> activity) {
        pushActivity = activity;
    }
}
