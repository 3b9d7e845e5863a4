/*
 * On creation, the activity runs the standard setup and then hands itself to the Getui service
 * manager; it adds no other behaviour.
 */
package com.renmenex.android.pikaent;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.igexin.sdk.GTServiceManager;

public class HoldServiceActivity extends Activity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GTServiceManager.getInstance().onActivityCreate(this);
  }

}
