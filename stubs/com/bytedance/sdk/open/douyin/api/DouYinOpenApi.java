// Stand-in for the Douyin open SDK's DouYinOpenApi: sends a share request to the Douyin app and reads its answer.
package com.bytedance.sdk.open.douyin.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * This stand-in's convention: the request goes to the Douyin app as an ACTION_SHARE intent whose extras hold
 * the request's bundle, the client key, and the caller's package and result activity. The Douyin app answers
 * by starting that activity with the response's bundle (Share.Response.toBundle) as extras.
 */
public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.douyin.SHARE";
    public static final String KEY_CLIENT_KEY = "_dy_client_key";
    public static final String KEY_CALLER_PACKAGE = "_dy_caller_package";
    public static final String KEY_CALLER_ENTRY = "_dy_caller_entry";
    public static final String ENTRY_ACTIVITY = ".douyinapi.DouYinEntryActivity";

    private final Context context;
    private final String clientKey;

    public DouYinOpenApi(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    /** False when the Douyin app is not installed. */
    public boolean share(Share.Request request) {
        Intent intent = new Intent(ACTION_SHARE).setPackage(DOUYIN_PACKAGE);
        if (request == null || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        Bundle extras = new Bundle();
        request.toBundle(extras);
        extras.putString(KEY_CLIENT_KEY, clientKey);
        extras.putString(KEY_CALLER_PACKAGE, context.getPackageName());
        extras.putString(KEY_CALLER_ENTRY, context.getPackageName() + ENTRY_ACTIVITY);
        context.startActivity(intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** False when the intent carries no Douyin response. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(Share.Response.KEY_ERROR_CODE)) {
            return false;
        }
        Share.Response response = new Share.Response();
        response.fromBundle(extras);
        handler.onResp(response);
        return true;
    }
}
