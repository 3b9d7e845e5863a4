/*
 * Robolectric tests of the IM module's device features: audio recording and playback reported
 * through observeAudioRecord events, the permission request made when voice input is touched, the
 * network-type string from fetchNetInfo, and getTopActivity with no running task. Bridge.resume
 * supplies a resumed activity where recording or a permission request needs one. ShadowMediaPlayer
 * is given the recording's length so playback events have a duration to report.
 */
package com.netease.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReadableMap;
import com.netease.im.polyUtils.EaseCommonUtils;
import com.netease.im.uikit.permission.MPermission;
import com.renmenex.android.pikaent.testing.Bridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class ImDeviceTest extends ImBase {
  /** The last observeAudioRecord's status and time: a recording's duration, or what it plays's length. */
  static String audio() {
    ReadableMap event = (ReadableMap) Bridge.lastEvent("observeAudioRecord");
    return event.getString("status") + " " + event.getString(event.hasKey("playEnd") ? "playEnd" : "duration");
  }

  @Test
  public void recordThenPlay() {
    Activity activity = Bridge.resume(ctx);
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // Counts cache entries so the next check shows a cancelled recording leaves no file behind.
    int cached = ctx.getCacheDir().list().length;
    im.startAudioRecord(null);
    im.cancelAudioRecord(null);
    assertEquals(cached, ctx.getCacheDir().list().length);

    im.startAudioRecord(null);
    // Two seconds of looper time become the 2000 ms duration in the end event, and the event's
    // path names the saved file.
    idle(2000);
    im.endAudioRecord(null);
    assertEquals("end 2000", audio());
    String path = ((ReadableMap) Bridge.lastEvent("observeAudioRecord")).getString("path");
    assertTrue(new File(path).exists());

    // Robolectric's MediaPlayer needs media info registered for a path before it can play it: 1500
    // ms long, no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
    im.play(path, null);
    idle(0);
    assertEquals("start 1500", audio());
    // Advancing 1500 ms reaches the end of playback, so the event turns to end.
    idle(1500);
    assertEquals("end 1500", audio());
    im.playLocal("file://" + path, "amr", null);
    idle(0);
    assertEquals("start 1500", audio());
    // Stopping also reports end with the full length, not the position where playback stopped.
    im.stopPlay(null);
    idle(0);
    assertEquals("end 1500", audio());
  }

  @Test
  public void deniedPermissionReachesTheModule() {
    Activity activity = Bridge.resume(ctx);
    // With RECORD_AUDIO not granted, touching voice asks for permissions with request code 100.
    im.onTouchVoice(null);
    assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    int[] results = new int[asked.length];
    // Only the first permission is denied; int arrays start at 0, which is PERMISSION_GRANTED, so
    // the rest count as granted and the partial-grant toast follows.
    results[0] = PackageManager.PERMISSION_DENIED;
    MPermission.onRequestPermissionsResult(activity, im, 100, asked, results);
    assertEquals("未全部授权，部分功能可能无法正常运行！", ShadowToast.getTextOfLatestToast());
    // An all-zero array grants every permission, and the module answers with a success toast.
    MPermission.onRequestPermissionsResult(activity, im, 100, asked, new int[asked.length]);
    assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void fetchNetInfo() {
    ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
    // Each case sets the shadow's active network: Wi-Fi gives "wifi", mobile LTE "4g", mobile EDGE
    // "2g", and no active network "unknown".
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertEquals("wifi", call(im::fetchNetInfo).value);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    assertEquals("4g", call(im::fetchNetInfo).value);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
    assertEquals("2g", call(im::fetchNetInfo).value);
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals("unknown", call(im::fetchNetInfo).value);
  }

  @Test
  public void topActivityWithNoRunningTaskIsEmpty() {
    assertEquals("", EaseCommonUtils.getTopActivity(ctx));
  }
}
