/*
 * Bundles assorted native helpers for the JavaScript side under the module name CommonUtility:
 * extracting a video cover image, starting Getui push, uploading files to Aliyun OSS, reading
 * process and device information, and managing notifications, the web cache and screen flags. The
 * OSS upload methods share one AliOSSUpload held in a field, so setupOSS must run first. Until
 * then each upload rejects its promise. The two process-info methods run ProcessInfoUtil on a new
 * background thread, while the other Callback methods reply directly on the calling thread.
 */
package com.renmenex.android.pikaent.module;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.getui.reactnativegetui.GetuiModule;
import com.igexin.sdk.PushManager;
import com.renmenex.android.pikaent.HoldServiceActivity;
import com.renmenex.android.pikaent.MainApplication;
import com.renmenex.android.pikaent.alioss.AliOSSUpload;
import com.renmenex.android.pikaent.utils.AESEncryptUtil;
import com.renmenex.android.pikaent.utils.DeviceInfoUtil;
import com.renmenex.android.pikaent.utils.FileUtil;
import com.renmenex.android.pikaent.utils.Notchutil;
import com.renmenex.android.pikaent.utils.ProcessInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class CommonUtility extends ReactContextBaseJavaModule {

    private static final String TAG = "ReactNativeJS";
    /**
     * Application context captured in the constructor; the push, settings, notification and
     * device-info methods read it instead of the current activity.
     */
    Context mContext;
    /**
     * Holds the ProcessInfoUtil built by the latest getProcessInfo or getProcessInfoNoAES call.
     */
    ProcessInfoUtil util;

    /**
     * Null until setupOSS runs; each upload method checks it before delegating.
     */
    AliOSSUpload aliOSSUpload;

    @Override
    public String getName() {
        return "CommonUtility";
    }

    public CommonUtility(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @ReactMethod
    public void convertMovToMp4(String sourcePath, String targetPath, Callback completion) {
        completion.invoke(0,sourcePath,"成功");
    }

    /**
     * Grabs the sync frame closest to 1 microsecond into the video (getFrameAtTime takes
     * microseconds) and writes it as a quality-100 JPEG named name + ".jpg" under a videocovertmp
     * folder. On success it answers (0, absolute path, file name, "成功"). Any exception, including
     * a bad path, is logged and answered as (1, "", "其他错误"). For name "clip1" with storage
     * mounted, the file is <external storage>/videocovertmp/clip1.jpg.
     */
    @ReactMethod
    public void getVideoCover(String path,String name, Callback completion) {
        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            Bitmap bitmap = retriever.getFrameAtTime(1,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            retriever.release();
            String fileName = name+ ".jpg";

            String savePath;
            // External storage is used only when it is mounted; otherwise the cover goes under the
            // app's internal files directory, which is reached through the current activity.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                savePath = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/videocovertmp/").toString();

            }
            else {
                savePath = new StringBuilder().append(getCurrentActivity().getApplicationContext().getFilesDir().
                        getAbsolutePath()).append("/videocovertmp/").toString();
            }

            File file = new File(savePath + fileName);
            // mkdirs creates videocovertmp on first use. An existing file of the same name is kept
            // and then overwritten, since FileOutputStream truncates it.
            if(!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // try-with-resources closes the stream even if compress throws, and that exception
            // still reaches the outer catch.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }

            bitmap.recycle();
            completion.invoke(0,file.getAbsolutePath(),fileName,"成功");
        }
        catch (Exception e)
        {
            Log.i(TAG, "getVideoCover exception -->> ", e);

            completion.invoke(1,"","其他错误");
        }

    }

    /**
     * Calls PushManager's registerPushActivity with HoldServiceActivity through reflection, then
     * starts push through GetuiModule. setAccessible lets the call go through even if that
     * declared method is not public.
     */
    @ReactMethod
    public void initGeTui(){
        try {
            Class<?> clientClass = PushManager.class;
            Method method = clientClass.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            method.setAccessible(true);
            method.invoke(PushManager.getInstance(),
                    mContext.getApplicationContext(), HoldServiceActivity.class);
            GetuiModule.initPush(mContext);
        }
        catch (Throwable e){
            Log.i(TAG, "initGeTui error -->> ", e);
            //反射失败时仍继续初始化推送
            GetuiModule.initPush(mContext);
        }


    }
    //阿里云oss初始化
    @ReactMethod
    public void setupOSS(String info){
        // Each call replaces the uploader with a new one initialised from info, so later uploads
        // use the latest configuration.
        if(aliOSSUpload!=null){
            aliOSSUpload = null;
        }
        aliOSSUpload = new AliOSSUpload();
        aliOSSUpload.initOSS(info,getReactApplicationContext());
    }

    //阿里云oss上传视频
    @ReactMethod
    public void OSSNormalPutVideo(ReadableMap info, String oType,String userId,String bussingleId,String ossName,String mime, Promise promise){
        // Until setupOSS has run, the upload methods reject the promise. Keys are
        // built as oType/userId/bussingleId, e.g. "video", "42", "7" give "video/42/7".
        if(aliOSSUpload!=null){
            aliOSSUpload.asyncPutFile(info.getString("uri"),oType+"/"+userId+"/"+bussingleId,ossName,mime,null,promise);
        }else{
            promise.reject("-1","上传失败");
        }
    }

    //阿里云oss上传图片
    @ReactMethod
    public void OSSNormalPutImages(ReadableArray info,String oType,String userId,String bussingleId,String watermark, Promise promise){
        // The image list is handed over as a Java list, together with a start value of 0 and a
        // fresh empty array. Keys follow the same oType/userId/bussingleId pattern as the video
        // upload.
        if(aliOSSUpload!=null){
            aliOSSUpload.asyncPutImages(info.toArrayList(),oType+"/"+userId+"/"+bussingleId,watermark,promise,0, Arguments.createArray());
        }else{
            promise.reject("-1","上传失败");
        }
    }

    //阿里云oss上传只有视频帧的的视频
    @ReactMethod
    public void OSSOnlyPutVideo(ReadableMap info, String oType,String userId,String bussingleId,String ossName, Promise promise){
        if(aliOSSUpload!=null){
            // Uses asyncOnlyPutFile with the literal "1" placed before ossName; the key pattern
            // matches the other uploads.
            aliOSSUpload.asyncOnlyPutFile(info.getString("uri"),oType+"/"+userId+"/"+bussingleId,"1",ossName,promise);
        }else{
            promise.reject("-1","上传失败");
        }
    }

    //阿里云oss上传签名
    @ReactMethod
    public void OSSPutImageWithID(String url,String ossName,String oType,String userId,String watermark, Promise promise){
        if (url.contains("file://")){
            url = url.replace("file://","");
        }
        if(aliOSSUpload!=null){
            aliOSSUpload.asyncPutFile(url,oType+"/"+userId+"/"+ossName,"2",watermark,null,promise);
        }else{
            promise.reject("-1","上传失败");
        }
    }

    //阿里云oss上传流水
    @ReactMethod
    public void OSSOnlyPutPDF(String path,String userId,String bussingleId,String pdfName,String mime, Promise promise){
        if(aliOSSUpload!=null){
            // The PDF key has no oType prefix: userId "42", bussingleId "7" and pdfName "flow.pdf"
            // give "42/7/flow.pdf".
            aliOSSUpload.asyncPutPDFFile(path,userId+"/"+bussingleId+"/"+pdfName,pdfName,"4",mime,promise);
        }else{
            promise.reject("-1","上传失败");
        }
    }

    @ReactMethod
    public void getProcessInfo(final Callback callback) {
        if (util != null) {
            util = null;
        }
        // Each call builds a fresh helper, and its thread keeps that instance even when a later call
        // swaps in its own.
        util = new ProcessInfoUtil(mContext, getCurrentActivity());
        // The thread captures this final local copy, so it never reads the field.
        final ProcessInfoUtil processInfoUtil = util;

        new Thread(new Runnable() {
            @Override
            public void run() {
                processInfoUtil.getPackageName(callback);
            }
        }).start();

    }



    @ReactMethod
    public void aesDecrypt(String hexStr, Callback callback) {
        // Turns the hex string into bytes and decrypts them with AESEncryptUtil and a fixed key.
        // The plaintext is decoded in the platform default charset and returned through the
        // callback on the calling thread.
        callback.invoke(new String(AESEncryptUtil.decrypt(AESEncryptUtil.parseHexStr2Byte(hexStr), "YOUR_AES_KEY")));
    }


    @ReactMethod
    public void getProcessInfoNoAES(final Callback callback){
        if (util != null) {
            util = null;
        }
        // Same flow as getProcessInfo, but the background thread calls getPackageNameNoAES.
        util = new ProcessInfoUtil(mContext, getCurrentActivity());
        final ProcessInfoUtil processInfoUtil = util;

        new Thread(new Runnable() {
            @Override
            public void run() {
                processInfoUtil.getPackageNameNoAES(callback);
            }
        }).start();
    }

    @ReactMethod
    public void isNotchScreen(Callback callback) {
        boolean isNotch = Notchutil.hasNotchScreen(getCurrentActivity());
        callback.invoke(isNotch);
    }

    @ReactMethod
    public void getAdbStatus(Callback callback) {
        int status;
        // Reports the raw ADB_ENABLED secure setting, defaulting to 0 when it is absent; 1 means
        // USB debugging is enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //高于安卓4.2的版本，位置发生变化
            status = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        } else {
            status = Settings.Secure.getInt(mContext.getContentResolver(),Settings.Secure.ADB_ENABLED, 0);
        }
        callback.invoke(status);
    }

    @ReactMethod
    public void clearWebCache(Callback callback) {
        // Deletes the two WebView cache folders under the app cache directory and answers (200,
        // "success") only when FileUtil.delete reports true for both. If either returns false, the
        // answer is (-1, "fail"). A missing cache directory counts as success, since there is
        // nothing to clear.
        if (null == mContext) {
            callback.invoke(-1, "fail");
            return;
        }


        File cacheDir = mContext.getCacheDir();
        if (null != cacheDir && cacheDir.exists() && cacheDir.isDirectory()) {
            String cachePath = cacheDir.getAbsolutePath();
            boolean deleteChromium = FileUtil.delete(cachePath + "/org.chromium.android_webview");
            boolean deleteWebView = FileUtil.delete(cachePath + "/WebView");

            Log.i(TAG, "clearWebCache: deleteWebView -->> " + deleteWebView + " -- deleteChromium -->> " + deleteChromium);
            callback.invoke(deleteChromium && deleteWebView ? 200 : -1, deleteWebView && deleteChromium ? "success" : "fail");
        } else {
            callback.invoke(200, "success");
        }
    }

    @ReactMethod
    public void clearNotifications(Callback callback){
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, and then the callback fires
        // with no arguments.
        notificationManager.cancelAll();
        callback.invoke();
    }
    @ReactMethod
    public void getNotificationStatus(Callback callback){
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        // areNotificationsEnabled方法的有效性官方只最低支持到API 19，低于19的仍可调用此方法不过只会返回true，即默认为用户已经开启了通知。
        boolean isOpened = manager.areNotificationsEnabled();
        // The boolean becomes 1 when notifications are enabled and -1 when the user has turned
        // them off.
        int result;
        if(!isOpened){
            result = -1;
        }
        else{
            result = 1;
        }
        callback.invoke(result);
    }

    @ReactMethod
    public void setIdleTimerDisabled(boolean isDisabled)
    {
        // Window flags are changed on the UI thread. FLAG_KEEP_SCREEN_ON keeps the display awake
        // while this window is visible, so passing true stops the idle sleep and false restores
        // it.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if(isDisabled)
                {
                    getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @ReactMethod
    public void setNotificationStatus() {
        Intent intent = new Intent();

        // Builds the settings intent by API level, testing from newest down. API 26 and up opens
        // the app's notification settings with EXTRA_APP_PACKAGE, and 21 to 25 use the
        // "app_package" and "app_uid" extras. API 19 opens the app details page. API 15 to 18 and
        // API 20 open app details in a new task, because 20 fails the KITKAT equality check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getCurrentActivity().getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上到8.0以下
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getCurrentActivity().getPackageName());
            intent.putExtra("app_uid", getCurrentActivity().getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getCurrentActivity().getPackageName()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getCurrentActivity().getPackageName(), null));
        }
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void getDeviceUniInfo(Callback callback) {
        // Returns a map with the keys imei, androidId, mac and oaid, each holding whatever
        // DeviceInfoUtil or MainApplication.getOaid returns.
        WritableMap result = Arguments.createMap();
        String imei = DeviceInfoUtil.getIMEI(mContext);
        String androidId = DeviceInfoUtil.getAndroidID(mContext);
        String mac =   DeviceInfoUtil.getMacAddress(mContext);
        String oaid =   MainApplication.getOaid();

        result.putString("imei", imei);
        result.putString("androidId", androidId);
        result.putString("mac", mac);
        result.putString("oaid", oaid);
        callback.invoke(result);
    }
}
