/*
 * Gives React Native one native module, a new RNPolysoftImModule for each React context, and an
 * empty list of view managers.
 */
package com.netease.im;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the chat module, JS name "RNNeteaseIm"; it has no views.
 */
public class RNNeteaseImPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type argument types the list as List<NativeModule>, as the interface's
        // return type requires.
        return Collections.<NativeModule>singletonList(new RNPolysoftImModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
