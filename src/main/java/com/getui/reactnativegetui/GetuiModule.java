/*
 * React Native module registered under the name GetuiModule; it exposes no JS methods, and push
 * start-up goes through the static initPush, which needs only a plain Context.
 */
package com.getui.reactnativegetui;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.igexin.sdk.PushManager;

public class GetuiModule extends ReactContextBaseJavaModule {

    public GetuiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS looks the module up by this name, so changing it changes NativeModules.GetuiModule.
        return "GetuiModule";
    }

    /** Starts the push SDK and has it hand received messages to GetuiIntentService. */
    public static void initPush(Context context) {
        PushManager.getInstance().initialize(context);
        PushManager.getInstance().registerPushIntentService(context, GetuiIntentService.class);
    }
}
