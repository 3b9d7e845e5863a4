/*
 * Drives the payment and share modules through their JS callbacks and then plays the other app's
 * answer back into this app's entry activities. For WeChat, installWeChat puts a package with the
 * right certificate and pay-entry meta-data into the shadow package manager. The module's request
 * then appears as a started activity, and fromWeChat builds the intent WeChat answers with.
 * Launching WXPayEntryActivity or WXEntryActivity with that intent must invoke the pending
 * callback. For Douyin, the share activity and its intent filter are registered, and
 * DouYinEntryActivity receives the Share.Response. Tests without the target app check that the
 * callback fails at once and leaves no result receiver registered.
 */
package com.renmenex.android.pikaent.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.renmenex.android.pikaent.douyinapi.DouYinEntryActivity;
import com.renmenex.android.pikaent.testing.Bridge;
import com.renmenex.android.pikaent.wxapi.WXEntryActivity;
import com.renmenex.android.pikaent.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * JUnit creates a new instance per test, so each test gets its own context and modules.
   */
  private final ReactApplicationContext ctx = Bridge.context();
  /**
   * A complete pay order as JSON; renaming its "sign" key is what makes the order incomplete in
   * wechatPayWithIncompleteOrderFailsAtOnce.
   */
  private static final String ORDER = "{\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
      + "\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4\"}";
  /** The certificate WeChat is signed with: the SDK sends a request only to an app signed with it. */
  private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
      + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
      + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
      + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
      + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
      + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
      + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
      + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
      + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
      + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
      + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
      + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
      + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
      + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
      + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
      + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

  @Test
  public void alipayAnswersUnpaid() {
    Bridge.resume(ctx);
    Bridge.Calls cb = new Bridge.Calls();
    ((AlipayModule) Bridge.module(ctx, "AlipayModule")).pay("app_id=2021000000000000&method=alipay.trade.app.pay", cb);
    // The Alipay call ends with code 1, a null detail and the payment-failed message.
    assertArrayEquals(new Object[] {1, null, "支付失败"}, cb.await());
  }

  @Test
  public void wechatPayReportsWeChatsAnswer() {
    installWeChat();
    Bridge.resume(ctx);
    WechatPayModule pay = Bridge.module(ctx, "WechatPayModule");
    // Each row pairs with codes at the same index: ERR_OK gives 0, ERR_USER_CANCEL gives 2, and
    // ERR_COMM gives 1 with WeChat's errStr passed through as the detail.
    Object[][] expected = {{0, null, "支付成功"}, {2, null, "取消支付"}, {1, "bad sign", "支付失败"}};
    int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
    for (int i = 0; i < codes.length; i++) {
      Bridge.Calls cb = new Bridge.Calls();
      pay.pay(ORDER, cb);
      // Running the main looper lets the request go out; the callback must stay uncalled until
      // WeChat answers.
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(cb.calls.isEmpty());
      PayResp resp = new PayResp();
      resp.errCode = codes[i];
      resp.errStr = "bad sign";
      // Starting the pay entry activity with WeChat's answer delivers resp to the module waiting
      // on this pay call.
      Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp)).setup();
      assertArrayEquals(expected[i], cb.await());
      // Each pay call gets exactly one callback invocation, so the answer is not delivered twice
      // across loop rounds.
      assertEquals(1, cb.calls.size());
    }
  }

  @Test
  public void wechatPayWithIncompleteOrderFailsAtOnce() {
    Bridge.resume(ctx);
    Bridge.Calls cb = new Bridge.Calls();
    ((WechatPayModule) Bridge.module(ctx, "WechatPayModule")).pay(ORDER.replace("\"sign\"", "\"sig\""), cb);
    // The incomplete order fails synchronously; the callback has already been called when pay
    // returns.
    assertArrayEquals(new Object[] {1, null, "支付失败"}, cb.calls.get(0));
  }

  @Test
  public void wechatPayAndShareWithoutWeChatFailAtOnce() {
    Bridge.resume(ctx);
    Bridge.Calls cb = new Bridge.Calls();
    ((WechatPayModule) Bridge.module(ctx, "WechatPayModule")).pay(ORDER, cb);
    assertArrayEquals(new Object[] {1, null, "支付失败"}, cb.calls.get(0));
    // With WeChat absent, no receiver for the pay result broadcast is left registered.
    assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WechatPayModule.PayResBroadcastKey)).isEmpty());
    Bridge.Calls shared = new Bridge.Calls();
    ((WeChatModule) Bridge.module(ctx, "WeChatModule")).shareToMiniProgram("https://example.com/p", "pages/home", "Release", "Title", "Text", "", shared);
    assertArrayEquals(new Object[] {1, null, "分享失败"}, shared.calls.get(0));
    assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WeChatModule.WeChatResBroadcastKey)).isEmpty());
  }

  @Test
  public void wechatPayWithNoActivityFailsOnceAndSendsNothing() {
    installWeChat();
    Bridge.resume(ctx);
    WechatPayModule pay = Bridge.module(ctx, "WechatPayModule");
    pay.pay(ORDER, new Bridge.Calls());
    // While an activity is current, pay starts WeChat's activity; after onHostDestroy a second pay
    // only fails and starts nothing.
    assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    ctx.onHostDestroy();
    Bridge.Calls cb = new Bridge.Calls();
    pay.pay(ORDER, cb);
    assertEquals(1, cb.calls.size());
    assertArrayEquals(new Object[] {1, null, "支付失败"}, cb.calls.get(0));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void miniProgramShareReportsWeChatsAnswer() throws Exception {
    installWeChat();
    // Port 0 lets the system choose a free port, which is read back from getAddress when building
    // the thumbnail URL.
    HttpServer thumbs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // the card's thumbnail, which WeChat requires
    thumbs.createContext("/t.png", ex -> {
      ex.sendResponseHeaders(200, 3);
      ex.getResponseBody().write(new byte[] {1, 2, 3});
      ex.close();
    });
    thumbs.start();
    Bridge.resume(ctx);
    WeChatModule weChat = Bridge.module(ctx, "WeChatModule");
    Bridge.Calls cb = new Bridge.Calls();
    weChat.shareToMiniProgram("https://example.com/p", "pages/home", "Release", "Title", "Text", "http://127.0.0.1:" + thumbs.getAddress().getPort() + "/t.png", cb);
    // The server is stopped as soon as shareToMiniProgram returns, so the thumbnail is reachable
    // only during that call.
    thumbs.stop(0);
    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
    resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
    resp.errStr = "no network";
    Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp)).setup();
    // The share result carries WeChat's errStr as the detail with code 1 and the share-failed
    // message.
    assertArrayEquals(new Object[] {1, "no network", "分享失败"}, cb.await());
  }

  @Test
  public void douyinShareReportsDouyinsAnswer() throws Exception {
    ComponentName douyin = new ComponentName(DouYinOpenApi.DOUYIN_PACKAGE, "com.ss.android.ugc.aweme.ShareActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(douyin);
    IntentFilter filter = new IntentFilter(DouYinOpenApi.ACTION_SHARE);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // The share activity with this filter makes the SDK find Douyin installed and able to take the
    // share intent.
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(douyin, filter);
    File media = new File(app.getFilesDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(media)) {
      // Four bytes are enough for the share request to carry an existing file path.
      out.write(new byte[] {0, 0, 0, 24});
    }
    TikTokModule tikTok = Bridge.module(ctx, "TikTokModule");
    // Code 0 is tested through shareVideos and code -2 through shareImages, each sending the path
    // under its own extra key.
    for (int code : new int[] {0, -2}) {
      Bridge.Calls cb = new Bridge.Calls();
      if (code == 0) {
        tikTok.shareVideos(JavaOnlyArray.of(media.getPath()), "#pika", cb);
      } else {
        tikTok.shareImages(JavaOnlyArray.of(media.getPath()), "#pika", cb);
      }
      Intent sent = shadowOf(app).getNextStartedActivity();
      assertEquals(DouYinOpenApi.DOUYIN_PACKAGE, sent.getPackage());
      String key = code == 0 ? VideoObject.KEY_VIDEO_PATHS : ImageObject.KEY_IMAGE_PATHS;
      assertEquals(media.getPath(), sent.getStringArrayListExtra(key).get(0));
      // Douyin answers to the caller's result activity named in the request.
      Share.Response resp = new Share.Response();
      resp.errorCode = code;
      resp.errorMsg = "msg" + code;
      Bundle extras = new Bundle();
      resp.toBundle(extras);
      // The answer goes to the caller package and entry class the request named, and the test
      // launches DouYinEntryActivity with it.
      Intent answer = new Intent().setClassName(sent.getStringExtra(DouYinOpenApi.KEY_CALLER_PACKAGE),
          sent.getStringExtra(DouYinOpenApi.KEY_CALLER_ENTRY)).putExtras(extras);
      Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup();
      // The callback receives Douyin's errorCode, a success or failure message chosen by that
      // code, and errorMsg.
      assertArrayEquals(new Object[] {code, code == 0 ? "成功" : "失败", "msg" + code}, cb.await());
    }
  }

  @Test
  public void douyinShareWithoutDouyinFailsAtOnce() {
    Bridge.Calls cb = new Bridge.Calls();
    ((TikTokModule) Bridge.module(ctx, "TikTokModule")).shareVideos(JavaOnlyArray.of("/sdcard/clip.mp4"), "#pika", cb);
    // Without Douyin, the callback is invoked at once with -1 and the exception messages.
    assertArrayEquals(new Object[] {-1, "异常", "出现异常"}, cb.calls.get(0));
    // No receiver for a broadcast named by the package is registered after that failure.
    assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.renmenex.android.pikaent")).isEmpty());
  }

  /** WeChat as the SDK finds it: signed with its certificate, its manifest naming the activity that takes payments. */
  private void installWeChat() {
    // The package name and signature must match what the SDK checks before it sends any request to
    // WeChat.
    PackageInfo weChat = new PackageInfo();
    weChat.packageName = "com.tencent.mm";
    weChat.signatures = new Signature[] {new Signature(WECHAT_CERT)};
    weChat.applicationInfo = new ApplicationInfo();
    weChat.applicationInfo.packageName = "com.tencent.mm";
    weChat.applicationInfo.metaData = new Bundle();
    // This meta-data entry names WeChat's pay entry activity, which the pay request is started
    // against.
    weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
    shadowOf(app.getPackageManager()).installPackage(weChat);
  }

  /** The intent WeChat starts the app's result activity with: the SDK's message channel carrying resp.toBundle. */
  private Intent fromWeChat(Class<?> entry, BaseResp resp) {
    Bundle bundle = new Bundle();
    resp.toBundle(bundle);
    // The token marks the bundle as a message so that the entry activity's SDK handler accepts it.
    bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = app.getPackageName();
    args.targetClassName = entry.getName();
    args.content = "weixin://sendresp";
    args.bundle = bundle;
    args.launchMode = 0;
    // send starts an activity rather than delivering anything; the intent it started is taken from
    // the shadow application.
    assertTrue(MMessageActV2.send(app, args));
    return shadowOf(app).getNextStartedActivity();
  }
}
