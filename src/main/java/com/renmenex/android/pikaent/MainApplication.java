/*
 * Sets up the app process around a React Native host, which lists the native packages and names
 * the JavaScript entry module. onCreate loads native libraries first, then configures the IM,
 * sharing and analytics, and Douyin SDKs, and finally requests device identifiers. The identifier
 * comes back through a listener that writes a static field, and getOaid exposes that field to
 * other code. getTestDeviceInfo is a separate static helper that reads the device ID and MAC
 * address.
 */
package com.renmenex.android.pikaent;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.jiguang.imui.messagelist.ReactIMUIPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.ashideas.rnrangeslider.RangeSliderPackage;
import com.bolan9999.SpringScrollViewPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.cmcewen.blurview.BlurViewPackage;
import com.codemotionapps.reactnativedarkmode.DarkModePackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.getui.reactnativegetui.GetuiModule;
import com.getui.reactnativegetui.GetuiPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.netease.im.PolyIMApplication;
import com.netease.im.RNNeteaseImPackage;
import com.renmenex.android.pikaent.module.ModulePackage;
import com.renmenex.android.pikaent.module.ReactAliPlayerPackage;
import com.renmenex.android.pikaent.module.umeng.DplusReactPackage;
import com.renmenex.android.pikaent.utils.OaidHelper;
import com.reactlibrary.RNSyanImagePickerPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.remobile.toast.RCTToastPackage;
import com.rnfs.RNFSPackage;
import com.rumax.reactnative.pdfviewer.PDFViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.socialize.PlatformConfig;
import com.zyu.ReactNativeWheelPickerPackage;

import io.github.elyx0.reactnativedocumentpicker.DocumentPickerPackage;
import io.sentry.RNSentryPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.json.JSONObject;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Shared across the process; stays empty until the listener in initToGetOAID stores a value, and
   * falls back to empty on any failure.
   */
  private static String oaid = "";

  /**
   * Built once with the application as context and returned unchanged by getReactNativeHost, so
   * every caller shares one host.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support is off, so the host runs without the React Native development tools.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // The host registers native modules and view managers from this list. Arrays.asList
          // returns a fixed-size list, so adding a package means editing this call.
          return Arrays.asList(
              new MainReactPackage(),
              new ModulePackage(),
              new ReactIMUIPackage(),
              new RNDeviceInfo(),
              new ImagePickerPackage(),
              new RNSyanImagePickerPackage(),
              new RNFetchBlobPackage(),
              new RNCWebViewPackage(),
              new ReactVideoPackage(),
              new RangeSliderPackage(),
              new SpringScrollViewPackage(),
              new BlurViewPackage(),
              new ARTPackage(),
              new AsyncStoragePackage(),
              new NetInfoPackage(),
              new RNCViewPagerPackage(),
              new OrientationPackage(),
              new RCTCameraPackage(),
              new LinearGradientPackage(),
              new SplashScreenReactPackage(),
              new RCTToastPackage(),
              new ReactNativeWheelPickerPackage(),
              new SvgPackage(),
              new DplusReactPackage(),
              new RNNeteaseImPackage(),
              new CameraRollPackage(),
              new GetuiPackage(),
              new DarkModePackage(),
              new ReactAliPlayerPackage(),
              new RNSentryPackage(),
              new FastImageViewPackage(),
              new DocumentPickerPackage(),
              new PDFViewPackage(),
              new RNGestureHandlerPackage(),
              new ReanimatedPackage(),
              new RNFSPackage()
          );
        }

        @Override
        protected String getJSMainModuleName() {
          // Names the JavaScript entry module, index, that the host loads.
          return "index";
        }
      };

  /**
   * Returns an empty string until the identifier callback has parsed a value, so callers must
   * treat empty as unknown or unavailable.
   */
  public static String getOaid(){
    return oaid;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Native libraries must be loaded before any React Native code runs, so this stays first after
    // super; false turns off exopackage loading.
    SoLoader.init(this, /* native exopackage */ false);
    initializeFlipper(this);
    initIMSetting();
    configUShareSettings();
    initTikTok();
    // The identifier request is issued last; its result is written by the listener, not returned
    // here.
    initToGetOAID();
  }
  private void initIMSetting() {
    PolyIMApplication.setDebugAble(false);
    // Passes MainActivity as the activity class for IM notifications, together with the small icon
    // drawable and the MiPush settings.
    PolyIMApplication.init(this, MainActivity.class, R.drawable.ic_stat_notify_msg, new PolyIMApplication.MiPushConfig("小米推送证书名称","小米推送appId","小米推送的appKey"),
            false);

  }

  /**
   * Credentials come from string resources, so changing keys needs no code edit; the Weibo call
   * takes an empty string as its third argument.
   */
  private void configUShareSettings() {
    PlatformConfig.setWeixin(getResources().getString(R.string.wechat_app_key),
            getResources().getString(R.string.wechat_app_secret));

    PlatformConfig.setSinaWeibo(getResources().getString(R.string.sina_app_key),
            getResources().getString(R.string.sina_app_secret), "");

    // Umeng logging follows a boolean resource, so builds can differ without touching code.
    UMConfigure.setLogEnabled(
            getResources().getBoolean(R.bool.umeng_log_enabled));
    MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    // Automatic activity duration tracking is switched off.
    MobclickAgent.openActivityDurationTrack(false);
  }

  private void initTikTok() {
    // The Douyin client key is read from resources, and the SDK is initialised once on each
    // process start.
    DouYinOpenConfig config = new DouYinOpenConfig(getResources().getString(R.string.tiktok_client_key));
    DouYinOpenApiFactory.init(config);
  }
  private void initGeTui() {
    // Starts Getui push through the React Native module, with this application as its argument.
    GetuiModule.initPush(this);
  }

  private void initToGetOAID(){
    OaidHelper.AppIdsUpdater listener = new OaidHelper.AppIdsUpdater()//创建OAID监听器
    {
      @Override
      public void onIdsAvailable(@NonNull String ids) {
        // Any exception resets the field to empty instead of propagating. For example, ids of {}
        // makes getString throw for the missing key, so oaid becomes empty, while {"oaid":"x1"}
        // stores x1.
        try{
          // Empty input skips parsing and clears the field.
          if(!"".equals(ids)){
            JSONObject json = new JSONObject(ids);
            oaid = json.getString("oaid");
          }else{
            oaid = "";
          }
        }catch (Exception e){
          oaid = "";
        }
      }
    };

    // getDeviceIds starts the lookup with this application as context; the listener above receives
    // the result as a JSON string.
    OaidHelper oaidHelper = new OaidHelper(listener);//初始化OaidHelper
    oaidHelper.getDeviceIds(this);
  }

  private static void initializeFlipper(Context context) {

  }

  public static String[] getTestDeviceInfo(Context context) {
    // Index 0 holds the device ID and index 1 the MAC address. Both stay null if the context is
    // null. If the MAC lookup throws, a device ID already read stays in place.
    String[] deviceInfo = new String[2];
    if (context != null) {
      try {
        deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
        deviceInfo[1] = DeviceConfig.getMac(context);
        // Both values are written to the log under the MainApplication tag.
        Log.i("MainApplication", "getTestDeviceInfo DeviceID: " + deviceInfo[0]);
        Log.i("MainApplication", "getTestDeviceInfo Mac: " + deviceInfo[1]);
      } catch (Exception e) {
      }
    }
    return deviceInfo;
  }
}
