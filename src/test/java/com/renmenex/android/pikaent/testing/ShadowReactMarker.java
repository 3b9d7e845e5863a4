package com.renmenex.android.pikaent.testing;

import com.facebook.react.bridge.ReactMarker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** React Native's performance markers go to its native library once the bridge has loaded; here they go nowhere. */
@Implements(ReactMarker.class)
public class ShadowReactMarker {
  @Implementation
  protected static void nativeLogMarker(String markerName, long markerTime) {
  }
}
