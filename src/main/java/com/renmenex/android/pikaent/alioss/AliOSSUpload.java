/*
 * Uploads local files from React Native to an OSS bucket and settles a JS promise with the parsed
 * reply from the upload callback server. initOSS must run first, because it stores the Context and
 * builds the client that every upload method reads. Each upload method checks that the file exists
 * and builds a put request with CRC64 checking and callback parameters. It then reports through
 * asynchronous success and failure handlers, where createMap turns the callback server's JSON
 * reply into a bridge map. A video upload chains into a second upload of its extracted cover by
 * calling asyncPutFile again, and asyncPutImages uploads an image list one item at a time by
 * calling itself with the next position.
 */
package com.renmenex.android.pikaent.alioss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.renmenex.android.pikaent.R;
import com.renmenex.android.pikaent.utils.VideoCoverUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AliOSSUpload {

    /**
     * Set by initOSS and used by every upload for resource strings and cover extraction, so it is
     * null until initOSS runs.
     */
    Context mContext;
    /**
     * Client shared by all upload methods, so calling an upload before initOSS fails on this null
     * field.
     */
    OSS mOss;

    public void initOSS(String stsServerCallback, Context context) {
        this.mContext = context;
        // The credential provider is built from the STS URL resource plus the caller's value and
        // handed to OSSClient below.
        STSGetter stsGetter = new STSGetter(context.getResources().getString(R.string.alioss_sts_url), stsServerCallback);
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds, so 15 * 1000 is 15 seconds. A failed request is
        // retried at most twice, and at most five requests run at once.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        mOss = new OSSClient(context, context.getResources().getString(R.string.alioss_endpoint), stsGetter, conf);
        OSSLog.enableLog();
    }

    /**
     * Builds the bridge map from the callback server's JSON reply, which must hold id, url,
     * snopshoturl and filename as strings. getString throws on any missing one, and the catch then
     * returns null.
     */
    private WritableMap createMap(String serverResult, int fileUse) {
        try {
            WritableMap map = Arguments.createMap();
            JSONObject object = new JSONObject(serverResult);
            map.putString("id", object.getString("id"));
            map.putString("url", object.getString("url"));
            map.putString("snopshoturl", object.getString("snopshoturl"));
            map.putString("filename", object.getString("filename"));
            // JSONObject.isNull is true for both a missing key and a JSON null, so either case
            // yields 0 instead of an exception.
            map.putInt("snopshotwidth", object.isNull("snopshotwidth") ? 0 : object.getInt("snopshotwidth"));
            map.putInt("snopshotheight", object.isNull("snopshotheight") ? 0 : object.getInt("snopshotheight"));
            // Only fileUse 1 adds the ratio; asyncPutImages passes 2, so image maps never carry
            // it.
            if(fileUse == 1){
                map.putDouble("snopshotratio",object.isNull("snopshotratio") ? 0.0d : object.getDouble("snopshotratio"));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("servercallback->catch",e.toString());
            // The null returned here is put into the caller's result map unchanged, so JS sees a
            // null entry rather than a rejection.
            return null;
        }
    }

    /**
     * 文件上传
     *
     * @param localFileTemp
     */
    public void asyncPutFile(String localFileTemp,final String objectKey, final String type, final String refId, final String videoServerResult, Promise promise) {
        final String localFile;
        if(localFileTemp.startsWith("file://")){
            localFile = localFileTemp.substring(7);
        }else{
            localFile = localFileTemp;
        }
        // A missing file rejects at once and no request is sent.
        if (!new File(localFile).exists()) {
            Log.w("FileNotExist", localFile);
            promise.reject("-1","上传失败");
            return;
        }

        // Construct an upload request
        PutObjectRequest put = new PutObjectRequest(mContext.getResources().getString(R.string.alioss_bucket), objectKey, localFile);

        // Asks the SDK to verify the upload with a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        if (mContext.getResources().getString(R.string.alioss_callback_url) != null) {
            // 回调参数
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", mContext.getResources().getString(R.string.alioss_callback_url));
                    put("callbackBody",
                            "bucket=${bucket}&fileKey=${object}&size=${size}&mimeType=${mimeType}&imageHeight=${imageInfo.height}&imageWidth=${imageInfo.width}&fileUse=${x:fileUse}&fileName=${x:fileName}&refId=${x:refId}");
                }
            });

            // 自定义参数
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    // When the type "1" branch calls this method for a cover, refId is the video's
                    // server id.
                    put("x:fileUse", type);
                    put("x:fileName", objectKey);
                    put("x:refId", refId);
                }
            });
        }

        // 进度控制
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // Success handling branches on type: "1", "2" and "4" each act, and other values match no
        // branch.
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Type "1" parses the video's reply, extracts a cover from the local video and
                // uploads it through a nested call. The promise passes into that call, which
                // settles it, and a non-JSON reply rejects here.
                if ("1".equals(type)) {
                    try {
                        JSONObject object = new JSONObject(result.getServerCallbackReturnBody());
                        //获取视频的封面图 以及上传
                        if (null != mContext) {
                            String imagePath = VideoCoverUtil.getVideoCover(mContext, localFile);
                            String[] imagePaths = imagePath.split("/");
                            String[] temp = objectKey.split("/");
                            // The cover goes under the first two '/' segments of the video key
                            // plus the cover's file name, so "a/b/v.mp4" with cover "/x/y/c.jpg"
                            // becomes "a/b/c.jpg". objectKey must contain at least one '/', or
                            // temp[1] throws. The cover upload uses type "2" and the video's
                            // server id as refId, carries the video's reply, and settles the promise.
                            asyncPutFile(imagePath,temp[0] + "/" + temp[1] + "/" + imagePaths[imagePaths.length - 1],"2",object.getString("id"),result.getServerCallbackReturnBody(),promise);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        promise.reject("-1","上传失败");
                    }
                } else if ("2".equals(type)) {
                    //视频封面上传成功
                    WritableMap resultMap = Arguments.createMap();
                    // Without a video step before it, videoResult is this upload's own reply.
                    resultMap.putMap("videoResult", createMap(videoServerResult != null ? videoServerResult : result.getServerCallbackReturnBody(), 1));
                    // The cover's own reply is stored beside the video's.
                    resultMap.putMap("coverVideoResult", createMap(result.getServerCallbackReturnBody(), 1));
                    // This upload's local file: after a video step, the cover it extracted.
                    resultMap.putString("thumbPath", localFile);
                    promise.resolve(resultMap);
                } else if ("4".equals(type)) {
                    //一般文件上传成功
                    WritableMap resultMap = Arguments.createMap();
                    // Type "4" wraps the parsed reply under serverResult, with no cover step.
                    resultMap.putMap("serverResult", createMap(result.getServerCallbackReturnBody(), 1));
                    promise.resolve(resultMap);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                // Every failure rejects with the same code, whether it came from the client side
                // or from the service.
                promise.reject("-1","上传失败");
            }
        });
    }

    /**
     * imgList holds HashMaps with "path" and "filename". position is the index to upload now, and
     * imgArr collects results across recursive calls. position must be a valid index, so an empty
     * list throws at get.
     */
    public void asyncPutImages(final ArrayList imgList, final String objectKey, final String type, Promise promise, int position, final WritableArray imgArr) {

        HashMap obj = (HashMap) imgList.get(position);

        if (!new File(((String) obj.get("path")).substring(7)).exists()) {
            promise.reject("-1","上传失败");
            return;
        }

        // Construct an upload request
        PutObjectRequest put = new PutObjectRequest(mContext.getResources().getString(R.string.alioss_bucket), objectKey + obj.get("filename"), ((String) obj.get("path")).substring(7));

        put.setCRC64(OSSRequest.CRC64Config.YES);
        if (mContext.getResources().getString(R.string.alioss_callback_url) != null) {
            // 回调参数
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", mContext.getResources().getString(R.string.alioss_callback_url));
                    // This callback body has no refId, unlike the single-file uploads.
                    put("callbackBody",
                            "bucket=${bucket}&fileKey=${object}&size=${size}&mimeType=${mimeType}&imageHeight=${imageInfo.height}&imageWidth=${imageInfo.width}&fileUse=${x:fileUse}&fileName=${x:fileName}");
                }
            });

            // 自定义参数
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    put("x:fileUse", type);
                    put("x:fileName", objectKey + obj.get("filename"));
                }
            });
        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if ("3".equals(type)) {
                    // The result is appended in list order, without snopshotratio because fileUse
                    // is 2.
                    imgArr.pushMap(createMap(result.getServerCallbackReturnBody(), 2));
                    // The promise resolves only after the last index, and the next upload starts
                    // only after this one succeeds. A three-item list therefore uploads positions
                    // 0, 1 and 2 in turn, then resolves with three maps.
                    if (position == (imgList.size() - 1)) {
                        promise.resolve(imgArr);
                    } else {
                        asyncPutImages(imgList, objectKey, type, promise, position + 1, imgArr);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                // 服务异常或本地异常如网络异常等
                if("3".equals(type)){
                    promise.reject("-1","上传失败");
                }
            }
        });

    }

    public void asyncOnlyPutFile(final String localFile, final String objectKey, final String type, final String refId, Promise promise) {
        if (!new File(localFile).exists()) {
            Log.w("FileNotExist", localFile);
            promise.reject("-1","上传失败");
            return;
        }

        // Construct an upload request
        PutObjectRequest put = new PutObjectRequest(mContext.getResources().getString(R.string.alioss_bucket), objectKey, localFile);

        put.setCRC64(OSSRequest.CRC64Config.YES);
        if (mContext.getResources().getString(R.string.alioss_callback_url) != null) {
            // 回调参数
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", mContext.getResources().getString(R.string.alioss_callback_url));
                    put("callbackBody",
                            "bucket=${bucket}&fileKey=${object}&size=${size}&mimeType=${mimeType}&imageHeight=${imageInfo.height}&imageWidth=${imageInfo.width}&fileUse=${x:fileUse}&fileName=${x:fileName}&refId=${x:refId}");
                }
            });

            // 自定义参数
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    put("x:fileUse", type);
                    put("x:fileName", objectKey);
                    put("x:refId", refId);
                }
            });
        }

        // 进度控制
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // On success the cover is extracted locally after the upload and is never uploaded.
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                WritableMap resultMap = Arguments.createMap();
                String imagePath = VideoCoverUtil.getVideoCover(mContext,localFile);
                resultMap.putMap("videoResult", createMap(result.getServerCallbackReturnBody(), 1));
                // thumbPath is the local path of the extracted cover, not an OSS URL.
                resultMap.putString("thumbPath", imagePath);
                promise.resolve(resultMap);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                promise.reject("-1","上传失败");
            }
        });
    }

    /**
     * Uploads a document under objectKey but reports tempName to the callback server as fileName.
     */
    public void asyncPutPDFFile(final String localFile, final String objectKey, final String tempName, final String type, final String refId,Promise promise) {
        if (!new File(localFile).exists()) {
            Log.w("FileNotExist", localFile);
            promise.reject("-1","上传失败");
            return;
        }

        // Construct an upload request
        PutObjectRequest put = new PutObjectRequest(mContext.getResources().getString(R.string.alioss_bucket), objectKey, localFile);

        put.setCRC64(OSSRequest.CRC64Config.YES);
        if (mContext.getResources().getString(R.string.alioss_callback_url) != null) {
            // 回调参数
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", mContext.getResources().getString(R.string.alioss_callback_url));
                    // This body omits the image height and width placeholders that the other
                    // uploads send.
                    put("callbackBody",
                            "bucket=${bucket}&fileKey=${object}&size=${size}&mimeType=${mimeType}&fileUse=${x:fileUse}&fileName=${x:fileName}&refId=${x:refId}");
                }
            });
            // 自定义参数
            put.setCallbackVars(new HashMap<String, String>() {
                {
                    put("x:fileUse", type);
                    put("x:fileName", tempName);
                    put("x:refId", refId);
                }
            });
        }

        // 进度控制
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Resolves with the parsed map itself, not wrapped in an outer map. Because
                // fileUse is 1, snopshotratio is included and is 0.0 when the reply lacks it.
                promise.resolve(createMap(result.getServerCallbackReturnBody(),1));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                promise.reject("-1","上传失败");
            }
        });
    }

}
