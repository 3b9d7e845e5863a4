/*
 * Exercises CommonUtility's device-facing methods under Robolectric and reads their results the
 * way JS would. setUp builds one ReactApplicationContext, looks the module up in it by its JS name
 * and resumes an activity on that context. That resumed activity is the one that receives intents
 * and window-flag changes. Each test seeds the device state through Robolectric shadows: the
 * package manager, notification manager, secure settings and media retriever. The test then checks
 * the arguments the module passes to its callback, which call() collects.
 */
package com.renmenex.android.pikaent.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.WindowManager;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.renmenex.android.pikaent.MainApplication;
import com.renmenex.android.pikaent.R;
import com.renmenex.android.pikaent.testing.Bridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilityDeviceTest {
  private ReactApplicationContext ctx;
  private CommonUtility m;
  private Activity activity;

  @Before
  public void setUp() {
    ctx = Bridge.context();
    m = Bridge.module(ctx, "CommonUtility");
    // The tests then look for setNotificationStatus's started intent and setIdleTimerDisabled's
    // window flag on this activity.
    activity = Bridge.resume(ctx);
  }

  /**
   * Hands a fresh Bridge.Calls to job and returns the argument array of the callback invocation
   * that await waits for, so each assertion sees one finished call.
   */
  private static Object[] call(java.util.function.Consumer<Bridge.Calls> job) {
    Bridge.Calls cb = new Bridge.Calls();
    job.accept(cb);
    return cb.await();
  }

  @Test
  public void videoCoverIsSavedAsJpegOrFails() throws Exception {
    File video = File.createTempFile("clip", ".mp4");
    // Registers a 32x24 frame at time 1 for this path so the shadowed retriever has a cover to
    // return; the temp file itself stays empty.
    ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
    Object[] ok = call(cb -> m.getVideoCover(video.getPath(), "cover1", cb));
    // On success the callback gets code 0, the absolute cover path, the given name with .jpg
    // appended and the success message.
    assertEquals(0, ok[0]);
    assertArrayEquals(new Object[] {"cover1.jpg", "成功"}, new Object[] {ok[2], ok[3]});
    assertTrue(((String) ok[1]).endsWith("/videocovertmp/cover1.jpg"));
    assertTrue(new File((String) ok[1]).length() > 0);
    // A path with no registered frame gives code 1, an empty path and the error message, with no
    // file name.
    assertArrayEquals(new Object[] {1, "", "其他错误"}, call(cb -> m.getVideoCover(video.getPath() + ".none", "c2", cb)));
  }

  @Test
  public void processInfoDecryptsToTheInstalledPackages() throws Exception {
    PackageInfo info = new PackageInfo();
    info.packageName = "com.example.chat";
    shadowOf(ctx.getPackageManager()).installPackage(info);
    // The plain call returns the installed packages as a JSON array string.
    String plain = (String) call(cb -> m.getProcessInfoNoAES(cb))[0];
    assertTrue(plain, new JSONArray(plain).toString().contains("\"com.example.chat\""));
    String hex = (String) call(cb -> m.getProcessInfo(cb))[0];
    // The encrypted variant returns uppercase hex only, and aesDecrypt of that hex gives back
    // exactly the plain string.
    assertTrue(hex.matches("[0-9A-F]+"));
    assertEquals(plain, call(cb -> m.aesDecrypt(hex, cb))[0]);
  }

  @Test
  public void clearWebCacheDeletesWebViewFolders() throws Exception {
    File chromium = new File(ctx.getCacheDir(), "org.chromium.android_webview/Cache");
    File webView = new File(ctx.getCacheDir(), "WebView/Default/HTTP Cache");
    // Both WebView cache trees are nested, and one holds a file, so clearWebCache must delete
    // recursively; it reports 200 and "success".
    assertTrue(chromium.mkdirs() && webView.mkdirs());
    Files.write(new File(webView, "data_1").toPath(), new byte[] {1, 2});
    assertArrayEquals(new Object[] {200, "success"}, call(cb -> m.clearWebCache(cb)));
    assertFalse(new File(ctx.getCacheDir(), "org.chromium.android_webview").exists());
    assertFalse(new File(ctx.getCacheDir(), "WebView").exists());
  }

  @Test
  public void deviceUniInfoHasAndroidIdAndOaid() {
    Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    ReadableMap info = (ReadableMap) call(cb -> m.getDeviceUniInfo(cb))[0];
    assertEquals("a1b2c3d4e5f60718", info.getString("androidId"));
    // The oaid is whatever IdSupplier reports, which here is 36 characters long.
    assertEquals(new IdSupplier().getOAID(), info.getString("oaid"));
    assertEquals(36, info.getString("oaid").length());
    String[] testDevice = MainApplication.getTestDeviceInfo(ctx);
    // getTestDeviceInfo must give non-null values at both of its first two positions.
    assertTrue(testDevice[0] != null && testDevice[1] != null);
  }

  @Test
  public void settingsScreensAndFlags() {
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    shadowOf(nm).setNotificationsEnabled(false);
    // getNotificationStatus maps disabled notifications to -1 and enabled ones to 1.
    assertEquals(-1, call(cb -> m.getNotificationStatus(cb))[0]);
    shadowOf(nm).setNotificationsEnabled(true);
    assertEquals(1, call(cb -> m.getNotificationStatus(cb))[0]);

    m.setNotificationStatus();
    Intent started = shadowOf(activity).getNextStartedActivity();
    // setNotificationStatus opens the app notification settings screen, naming this package in the
    // extra.
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
    assertEquals(ctx.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));

    int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    m.setIdleTimerDisabled(true);
    // The flag is set asynchronously, so Bridge.await polls until the keep-screen-on bit is set;
    // the bit must clear again after false.
    Bridge.await(() -> (activity.getWindow().getAttributes().flags & keepOn) != 0);
    m.setIdleTimerDisabled(false);
    Bridge.await(() -> (activity.getWindow().getAttributes().flags & keepOn) == 0);

    assertEquals(false, call(cb -> m.isNotchScreen(cb))[0]);
    // convertMovToMp4 reports code 0 with the source path and the success message.
    assertArrayEquals(new Object[] {0, "/a.mov", "成功"}, call(cb -> m.convertMovToMp4("/a.mov", "/a.mp4", cb)));
    nm.notify(7, new Notification.Builder(ctx, "c").setSmallIcon(R.drawable.push_small).build());
    m.clearNotifications(new Bridge.Calls());
    // clearNotifications must cancel the notification posted just before, leaving none.
    assertEquals(0, shadowOf(nm).size());

    ContentResolver cr = ctx.getContentResolver();
    // ADB status is 0 until ADB_ENABLED is 1.
    assertEquals(0, call(cb -> m.getAdbStatus(cb))[0]);
    Settings.Secure.putInt(cr, Settings.Secure.ADB_ENABLED, 1); // a device moves it to Global; Robolectric keeps it
    assertEquals(1, call(cb -> m.getAdbStatus(cb))[0]);
  }
}
