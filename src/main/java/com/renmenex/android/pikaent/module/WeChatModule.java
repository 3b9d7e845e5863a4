/*
 * Shares a WeChat mini-program card to a chat session and reports the outcome through a JS
 * callback. shareToMiniProgram stores the callback and registers resultReceiver on the current
 * activity. It then builds a WXMiniProgramObject from the arguments, the configured username and a
 * type derived from the environment string, attaches a downloaded thumbnail, and sends the request
 * through the IWXAPI built from the app id resource. The result arrives as a broadcast with action
 * WeChatResBroadcastKey, and resultReceiver maps its errCode to callback code 0, 1 or 2. Because
 * completion is a single field, only the latest share is reported.
 */
package com.renmenex.android.pikaent.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.renmenex.android.pikaent.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeChatModule extends ReactContextBaseJavaModule {
    /**
     * The result broadcast must use this action to reach resultReceiver.
     */
    public static final String WeChatResBroadcastKey = "android.wechat.pay.result.wechatModule";
    private static final String TAG = "ReactNativeJSWeChat";

    private ReactApplicationContext reactContext;
    /**
     * Each share overwrites this, and resultReceiver and registerReceiver invoke whichever
     * callback is stored.
     */
    private Callback completion;
    private IWXAPI api;
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first means each share handles a single result. This works when the
            // current activity is the same one registerReceiver used.
            if (getCurrentActivity() != null) {
                getCurrentActivity().unregisterReceiver(resultReceiver);
            }
            // -2: user cancelled (also the default when no code is sent), 0: success
            int errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
            Log.d(TAG, "wechat module onReceive -->> " + errCode);
            // The callback codes are 2 for cancel, 0 for success and 1 for anything else; for
            // example, errCode -1 gives invoke(1, errStr, ...) so JS sees WeChat's error text.
            switch (errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    completion.invoke(2, null, "取消分享");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    completion.invoke(0, null, "分享成功");
                    break;
                default:
                    completion.invoke(1, intent.getStringExtra("errStr"), "分享失败");
                    break;
            }
        }
    };

    public WeChatModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The app id is read from a string resource.
        api = WXAPIFactory.createWXAPI(reactContext, reactContext.getResources().getString(R.string.wechat_app_key));
    }

    @ReactMethod
    public void shareToMiniProgram(String webpageUrl,
                                   String path,
                                   String miniProgramEnv,
                                   String title,
                                   String description,
                                   String thumbUrl,
                                   Callback callback) {
        if (reactContext != null && api != null) {
            completion = callback;
            // The receiver is registered before sendReq so the result broadcast can be caught.
            // With no activity, the callback gets a failure, and no request is sent.
            if (!registerReceiver()) {
                return;
            }
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = webpageUrl;
            // For example, "Test" gives 1.
            miniProgramObj.miniprogramType = getMiniProgramType(miniProgramEnv);
            miniProgramObj.userName = reactContext.getResources().getString(R.string.wechat_mini_program_username);
            miniProgramObj.path = path;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;
            msg.description = description;
            // Downloads the thumbnail synchronously. A null result, from an empty URL or any
            // failure, leaves the card without a thumbnail, and WeChat's SDK then refuses to send it.
            msg.thumbData = getThumb(thumbUrl);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // WXSceneSession sends the card to a chat conversation.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // sendReq fails when WeChat is not installed, and then no result comes.
            if (!api.sendReq(req)) {
                // No broadcast will come to remove the receiver, so it is removed here before
                // reporting failure.
                getCurrentActivity().unregisterReceiver(resultReceiver);
                callback.invoke(1, null, "分享失败");
            }
        }
    }

    // 0: release, 1: test, 2: preview
    private int getMiniProgramType(String miniProgramEnv) {
        // miniProgramEnv must be non-null, because a switch on a null String throws
        // NullPointerException. Matching is case-sensitive, so "test" or "Preview" falls to the
        // default and gives 2.
        switch (miniProgramEnv) {
            case "Test":
                return 1;
            case "Release":
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Returns whether the receiver was registered. When there is no activity, it reports failure
     * through completion itself, so callers just return.
     */
    private boolean registerReceiver () {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WeChatResBroadcastKey);
        if (getCurrentActivity() != null) {
            ContextCompat.registerReceiver(getCurrentActivity(), resultReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            return true;
        } else {
            completion.invoke(1, null, "分享失败");
            return false;
        }
    }


    /**
     * The download runs on the thread that called shareToMiniProgram and blocks it until done.
     */
    private byte[] getThumb(final String url) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        byte[] thumb = null;
        if (url == null || "".equals(url)) return null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            // Only the connect step is bounded, at 6 seconds.
            conn.setConnectTimeout(6000);
            // For an error status, getInputStream throws before the response code is checked; the
            // catch then leaves thumb null. A success code other than 200 also gives null.
            inputStream = conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                thumb = readInputStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return thumb;
    }

    /**
     * Reads in 1024-byte chunks; for example, a 2500-byte body is read as 1024, 1024 and 452. If a
     * read fails, it returns the bytes read so far. It closes the stream itself, and getThumb
     * closes it again afterwards.
     */
    public static byte[] readInputStream(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = byteBuffer.toByteArray();
        try {
            inputStream.close();
            byteBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @NonNull
    @Override
    public String getName() {
        return "WeChatModule";
    }
}
