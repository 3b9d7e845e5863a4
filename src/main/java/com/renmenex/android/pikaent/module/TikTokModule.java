/*
 * JS calls shareVideos or shareImages, and both hand off to share with a media type. share keeps
 * the callback, registers a new result receiver, wraps the paths in an image or video object
 * inside a Share.Request, and passes the request to the Douyin API. TikTokShareBroadcastReceiver
 * later unregisters itself and forwards the broadcast extras to the stored callback. Only one
 * pending share is tracked: the callback, receiver, path list and request are module fields, and
 * each new call replaces them.
 */
package com.renmenex.android.pikaent.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

/**
 * Shares local media files through the Douyin open API. The result comes back as a broadcast with
 * action "com.renmenex.android.pikaent" carrying code, result and message extras.
 */
public class TikTokModule extends ReactContextBaseJavaModule {
    private static final String TAG = "ReactNativeJS";
    DouYinOpenApi tiktokOpenApi;
    Context mContext;

    ArrayList list;
    Share.Request request;
    TikTokShareBroadcastReceiver receiver;

    /**
     * Holds the callback of the latest share. A call to share replaces it, so an earlier caller
     * whose result has not arrived is never called back.
     */
    Callback mCallback = null;



    public TikTokModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // The API is built once from the React context and reused for every share.
        tiktokOpenApi = DouYinOpenApiFactory.create(reactContext);
    }

    @ReactMethod
    public void shareVideos(ReadableArray localPaths, String hashtag, Callback callback) {
        Log.i(TAG, "TikTokModule shareVideos: localPaths -->> " + localPaths.toString());
        share(localPaths, hashtag, "video", callback);
    }

    @ReactMethod
    public void shareImages(ReadableArray localPaths, String hashtag, Callback callback) {
        Log.i(TAG, "TikTokModule shareImages: localPaths -->> " + localPaths.toString());
        share(localPaths, hashtag, "photo", callback);
    }

    private void share(ReadableArray localPaths, String hashtag, String mediaType, Callback callback) {
        // Dropping the previous callback means an earlier pending share gets no result.
        if (mCallback != null) {
            mCallback = null;
        }
        mCallback = callback;

        // The previous receiver is removed before a new one is registered, so one result broadcast
        // is not delivered to two receivers.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }

        receiver = new TikTokShareBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts from other apps.
        ContextCompat.registerReceiver(mContext, receiver, new IntentFilter("com.renmenex.android.pikaent"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // The old list is emptied before it is replaced with the new paths.
        if (list != null) {
            list.clear();
            list = null;
        }
        // toArrayList turns the JS array into an ArrayList of plain Java values, so an array of
        // strings becomes String elements for the SDK's path list.
        list = localPaths.toArrayList();

        if (request != null) {
            request = null;
        }
        request = new Share.Request();

        MediaContent mediaContent = new MediaContent();
        // Only "photo" selects images; any other media type, including "video", builds a video
        // object.
        if ("photo".equals(mediaType)) { // 图片
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = list;
            mediaContent.mMediaObject = imageObject;
        } else { // 视频
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = list;
            mediaContent.mMediaObject = videoObject;
        }
        request.mMediaContent = mediaContent;
        // TextUtils.isEmpty treats null and "" the same way, so in either case mHashTagList is
        // left unset.
        if (!TextUtils.isEmpty(hashtag)) {
            ArrayList<String> hashtags = new ArrayList<>();
            hashtags.add(hashtag);
            request.mHashTagList = hashtags;
        }
        // When tiktokOpenApi is null, the request is skipped, the receiver stays registered and
        // the callback is not invoked here.
        if (tiktokOpenApi != null && !tiktokOpenApi.share(request)) {
            // share fails when Douyin is not installed, and then no result comes.
            mContext.unregisterReceiver(receiver);
            receiver = null;
            // The failure uses code -1, the same triple the receiver sends when reading the result
            // throws.
            mCallback.invoke(-1, "异常", "出现异常");
        }
    }

    @Override
    public String getName() {
        return "TikTokModule";
    }

    /**
     * The class is an inner class, so it can reach the module's receiver and mCallback fields.
     */
    public class TikTokShareBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The receiver unregisters before invoking the callback, so each share handles one
                // broadcast.
                if (receiver != null) {
                    mContext.unregisterReceiver(receiver);
                    receiver = null;
                }
                if (mCallback != null) {
                    // The extras are expected to be an int "code" and the strings "result" and
                    // "message". With no extras, getExtras returns null, the call throws, and the
                    // catch below reports -1.
                    mCallback.invoke(intent.getExtras().getInt("code"),
                            intent.getExtras().getString("result"),
                            intent.getExtras().getString("message"));
                }
            } catch (Exception e) {
                if (mCallback != null) {
                    mCallback.invoke(-1, "异常", "出现异常");
                }
            }
        }
    }

}
