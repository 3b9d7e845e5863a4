package com.renmenex.android.pikaent.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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

@RunWith(RobolectricTestRunner.class)
public class PayShareTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ReactApplicationContext ctx = Bridge.context();
  private static final String ORDER = "{\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
      + "\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4\"}";

  @Test
  public void alipayAnswersUnpaid() {
    Bridge.resume(ctx);
    Bridge.Calls cb = new Bridge.Calls();
    ((AlipayModule) Bridge.module(ctx, "AlipayModule")).pay("app_id=2021000000000000&method=alipay.trade.app.pay", cb);
    assertArrayEquals(new Object[] {1, null, "支付失败"}, cb.await());
  }

  @Test
  public void wechatPayReportsWeChatsAnswer() {
    Bridge.resume(ctx);
    WechatPayModule pay = Bridge.module(ctx, "WechatPayModule");
    Object[][] expected = {{0, null, "支付成功"}, {2, null, "取消支付"}, {1, "bad sign", "支付失败"}};
    int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
    for (int i = 0; i < codes.length; i++) {
      Bridge.Calls cb = new Bridge.Calls();
      pay.pay(ORDER, cb);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(cb.calls.isEmpty());
      PayResp resp = new PayResp();
      resp.errCode = codes[i];
      resp.errStr = "bad sign";
      Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp)).setup();
      assertArrayEquals(expected[i], cb.await());
      assertEquals(1, cb.calls.size());
    }
  }

  @Test
  public void wechatPayWithIncompleteOrderFailsAtOnce() {
    Bridge.resume(ctx);
    Bridge.Calls cb = new Bridge.Calls();
    ((WechatPayModule) Bridge.module(ctx, "WechatPayModule")).pay(ORDER.replace("\"sign\"", "\"sig\""), cb);
    assertArrayEquals(new Object[] {1, null, "支付失败"}, cb.calls.get(0));
  }

  @Test
  public void miniProgramShareReportsWeChatsAnswer() {
    Bridge.resume(ctx);
    WeChatModule weChat = Bridge.module(ctx, "WeChatModule");
    Bridge.Calls cb = new Bridge.Calls();
    weChat.shareToMiniProgram("https://example.com/p", "pages/home", "Release", "Title", "Text", "", cb);
    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
    resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
    resp.errStr = "no network";
    Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp)).setup();
    assertArrayEquals(new Object[] {1, "no network", "分享失败"}, cb.await());
  }

  @Test
  public void douyinShareReportsDouyinsAnswer() throws Exception {
    ComponentName douyin = new ComponentName(DouYinOpenApi.DOUYIN_PACKAGE, "com.ss.android.ugc.aweme.ShareActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(douyin);
    IntentFilter filter = new IntentFilter(DouYinOpenApi.ACTION_SHARE);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(douyin, filter);
    File media = new File(app.getFilesDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(media)) {
      out.write(new byte[] {0, 0, 0, 24});
    }
    TikTokModule tikTok = Bridge.module(ctx, "TikTokModule");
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
      Intent answer = new Intent().setClassName(sent.getStringExtra(DouYinOpenApi.KEY_CALLER_PACKAGE),
          sent.getStringExtra(DouYinOpenApi.KEY_CALLER_ENTRY)).putExtras(extras);
      Robolectric.buildActivity(DouYinEntryActivity.class, answer).setup();
      assertArrayEquals(new Object[] {code, code == 0 ? "成功" : "失败", "msg" + code}, cb.await());
    }
  }

  /** The intent WeChat starts the app's result activity with: the SDK's message channel carrying resp.toBundle. */
  private Intent fromWeChat(Class<?> entry, BaseResp resp) {
    Bundle bundle = new Bundle();
    resp.toBundle(bundle);
    bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = app.getPackageName();
    args.targetClassName = entry.getName();
    args.content = "weixin://sendresp";
    args.bundle = bundle;
    args.launchMode = 0;
    assertTrue(MMessageActV2.send(app, args));
    return shadowOf(app).getNextStartedActivity();
  }
}
