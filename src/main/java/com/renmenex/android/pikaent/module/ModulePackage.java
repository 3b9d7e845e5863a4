/*
 * Registers this package's native modules with React Native, each built with the supplied
 * ReactApplicationContext, and contributes no view managers.
 */
package com.renmenex.android.pikaent.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("All")
public class ModulePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // JavaScript reaches each module under the name its getName returns, such as
        // "AlipayModule" or "CommonUtility".
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AlipayModule(reactApplicationContext));
        modules.add(new WechatPayModule(reactApplicationContext));
        modules.add(new CommonUtility(reactApplicationContext));
        modules.add(new TikTokModule(reactApplicationContext));
        modules.add(new WeChatModule(reactApplicationContext));

        return modules;
    }
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // The empty list means this package adds no native UI components.
        return Collections.emptyList();
    }
}
