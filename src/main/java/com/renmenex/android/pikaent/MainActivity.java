package com.renmenex.android.pikaent;

import com.facebook.react.ReactActivity;
import com.netease.im.RNPolysoftImModule;
import com.netease.im.uikit.permission.MPermission;

public class MainActivity extends ReactActivity {

  /**
   * The name of the main component that the JS app registers; React Native renders it in this activity.
   */
  @Override
  protected String getMainComponentName() {
    return "pikaent";
  }

  /**
   * Permission results also go to the chat module (RNNeteaseIm), whose MPermission request awaits them.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    MPermission.onRequestPermissionsResult(this, getReactInstanceManager().getCurrentReactContext()
        .getNativeModule(RNPolysoftImModule.class), requestCode, permissions, grantResults);
  }
}
