package com.renmenex.android.pikaent.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.renmenex.android.pikaent.testing.Bridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.OssStubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilityOssTest {
  /**
   * Credential template whose first %s fills SecurityToken and second fills Expiration; the tests
   * fill it with a past expiration, or with a far-future one and a token the server did not issue.
   */
  private static final String EXPIRED = "{\"AccessKeyId\":\"STS.x\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"%s\",\"Expiration\":\"%s\"}";
  private CommonUtility m;
  private File dir;

  @Before
  public void setUp() throws Exception {
    OssStubServer.start(8970);
    m = Bridge.module(Bridge.context(), "CommonUtility");
    dir = Files.createTempDirectory("oss").toFile();
  }

  @Test
  public void normalPutVideoStoresVideoThenItsCover() throws Exception {
    m.setupOSS(new String(get("http://127.0.0.1:8970/sts"), "UTF-8")); // credentials the app server handed over
    File video = file("clip.mp4", "not really mp4 bytes".getBytes("UTF-8"));
    // A 64x48 frame for the video's path gives the cover its size, so the cover's snopshotwidth
    // must be 64.
    ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, bitmap(64, 48));
    Bridge.Result r = new Bridge.Result();
    // Object URLs are built as host/pikaent/folder/id/name, here .../pikaent/video/42/clip.mp4.
    // The cover takes the video's name with .jpg, is written to filesDir/videocovertmp and is
    // uploaded next to the video.
    m.OSSNormalPutVideo(JavaOnlyMap.of("uri", "file://" + video.getPath()), "video", "42", "clip.mp4", "1", "", r.promise);
    ReadableMap cover = ((ReadableMap) r.await().value).getMap("coverVideoResult");
    String thumb = ((ReadableMap) r.value).getString("thumbPath");
    assertEquals(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "videocovertmp/clip.jpg").getPath(), thumb);
    assertEquals("http://127.0.0.1:8970/pikaent/video/42/clip.jpg", cover.getString("url"));
    // The uploaded cover must be byte-for-byte the local thumbnail, and the uploaded video must be
    // the file as written.
    assertArrayEquals(Files.readAllBytes(new File(thumb).toPath()), get(cover.getString("url")));
    assertArrayEquals(Files.readAllBytes(video.toPath()), get("http://127.0.0.1:8970/pikaent/video/42/clip.mp4"));
    assertEquals("http://127.0.0.1:8970/pikaent/video/42/clip.mp4", ((ReadableMap) r.value).getMap("videoResult").getString("url"));
    assertEquals(64, cover.getInt("snopshotwidth"));
  }

  @Test
  public void normalPutImagesResolvesAllInOrder() throws Exception {
    m.setupOSS(""); // no credentials given: STSGetter fetches them
    List<Object> images = new ArrayList<>(); // the native bridge's toArrayList() gives each map as a HashMap
    for (int i = 1; i <= 3; i++) {
      // Images get widths 10, 20 and 30 and height 20, so each result's snopshotwidth tells which
      // input it came from.
      images.add(new HashMap<>(Map.of("path", "file://" + png("p" + i + ".png", 10 * i, 20).getPath(), "filename", "p" + i + ".png")));
    }
    Bridge.Result r = new Bridge.Result();
    // Keys join folder, id, the sub-path and the file name, for example img/42/7/p1.png. The
    // resolved array keeps input order and gives each item a distinct id.
    m.OSSNormalPutImages(JavaOnlyArray.from(images), "img", "42", "7/", "3", r.promise);
    ReadableArray out = (ReadableArray) r.await().value;
    assertEquals(3, out.size());
    for (int i = 0; i < 3; i++) {
      ReadableMap map = out.getMap(i);
      assertEquals("img/42/7/p" + (i + 1) + ".png", map.getString("filename"));
      assertEquals(10 * (i + 1), map.getInt("snopshotwidth"));
      assertArrayEquals(Files.readAllBytes(new File(dir, "p" + (i + 1) + ".png").toPath()), get(map.getString("url")));
      if (i > 0) assertNotEquals(out.getMap(i - 1).getString("id"), map.getString("id"));
    }
  }

  @Test
  public void normalPutImagesRejectsAnEmptyImage() throws Exception {
    m.setupOSS("");
    Bridge.Result r = new Bridge.Result();
    // A zero-byte image rejects the whole call with code "-1".
    m.OSSNormalPutImages(JavaOnlyArray.from(List.of(new HashMap<>(Map.of("path", "file://" + file("e.png", new byte[0]).getPath(), "filename", "e.png")))), "img", "42", "7/", "3", r.promise);
    assertEquals("-1", r.await().code);
  }

  @Test
  public void onlyPutVideoKeepsItsCoverLocal() throws Exception {
    m.setupOSS("");
    File video = file("solo.mp4", new byte[] {1, 2, 3});
    ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, bitmap(8, 8));
    Bridge.Result r = new Bridge.Result();
    m.OSSOnlyPutVideo(JavaOnlyMap.of("uri", video.getPath()), "video", "42", "solo.mp4", "", r.promise);
    ReadableMap value = (ReadableMap) r.await().value;
    assertArrayEquals(new byte[] {1, 2, 3}, get(value.getMap("videoResult").getString("url")));
    // Only the video is uploaded: snopshotwidth stays 0, the cover URL answers 404, and thumbPath
    // points to a local 8-pixel-wide JPEG.
    assertEquals(0, value.getMap("videoResult").getInt("snopshotwidth"));
    assertEquals(404, status("http://127.0.0.1:8970/pikaent/video/42/solo.jpg"));
    assertEquals(8, android.graphics.BitmapFactory.decodeFile(value.getString("thumbPath")).getWidth());
  }

  @Test
  public void signatureAndPdfUploadsWithExpiredGivenCredentialsFetchFreshOnes() throws Exception {
    // An expiration in the past must not fail the uploads; fresh credentials are obtained and both
    // files still land on the server.
    m.setupOSS(String.format(EXPIRED, "old", "2020-01-01T00:00:00Z"));
    Bridge.Result sig = new Bridge.Result();
    m.OSSPutImageWithID("file://" + png("sig.png", 30, 10).getPath(), "sig.png", "sign", "42", "w", sig.promise);
    ReadableMap sign = ((ReadableMap) sig.await().value).getMap("videoResult");
    assertEquals("http://127.0.0.1:8970/pikaent/sign/42/sig.png", sign.getString("url"));
    // snopshotratio is width over height, 30 / 10 = 3.0.
    assertEquals(3.0, sign.getDouble("snopshotratio"), 1e-9);
    Bridge.Result pdf = new Bridge.Result();
    File doc = file("a.pdf", "%PDF-1.4\n%%EOF\n".getBytes("UTF-8"));
    // The PDF result keeps the given file name, and its url serves the exact bytes written.
    m.OSSOnlyPutPDF(doc.getPath(), "42", "7", "a.pdf", "", pdf.promise);
    ReadableMap map = (ReadableMap) pdf.await().value;
    assertEquals("a.pdf", map.getString("filename"));
    assertArrayEquals(Files.readAllBytes(doc.toPath()), get(map.getString("url")));
  }

  @Test
  public void credentialsTheServerDidNotIssueRejectAsDoMissingFiles() throws Exception {
    // The expiration lies far ahead, so these credentials are used as given; the server refuses
    // the token, and each upload rejects with "-1".
    m.setupOSS(String.format(EXPIRED, "forged", "2999-01-01T00:00:00Z"));
    Bridge.Result r = new Bridge.Result();
    m.OSSOnlyPutPDF(file("b.pdf", new byte[] {'%'}).getPath(), "42", "7", "b.pdf", "", r.promise);
    r.await();
    assertEquals("-1", r.code);
    // A failed upload rejects with the upload-failed message as well as code "-1".
    assertEquals("上传失败", r.message);
    Bridge.Result video = new Bridge.Result();
    m.OSSNormalPutVideo(JavaOnlyMap.of("uri", "file://" + file("c.mp4", new byte[] {1}).getPath()), "video", "42", "c.mp4", "1", "", video.promise);
    assertEquals("-1", video.await().code);
    Bridge.Result none = new Bridge.Result();
    // A video file that was never written also rejects with "-1".
    m.OSSNormalPutVideo(JavaOnlyMap.of("uri", "file://" + dir + "/none.mp4"), "video", "42", "none.mp4", "1", "", none.promise);
    assertEquals("-1", none.await().code);
  }

  private File file(String name, byte[] data) throws Exception {
    File f = new File(dir, name);
    Files.write(f.toPath(), data);
    return f;
  }

  private File png(String name, int w, int h) throws Exception {
    File f = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      bitmap(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return f;
  }

  private static Bitmap bitmap(int w, int h) {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.RED);
    return b;
  }

  private static int status(String url) throws Exception {
    // Reads only the status code, so an object the server does not hold shows up as 404 without
    // any body being read.
    return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
  }

  private static byte[] get(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      return in.readAllBytes();
    }
  }
}
