package com.renmenex.android.pikaent.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * Douyin starts this activity with its answer to a share. The answer goes to TikTokModule as the broadcast
 * "com.renmenex.android.pikaent" with the extras code (Douyin's error code, 0 on success), result and message.
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        DouYinOpenApi api = DouYinOpenApiFactory.create(this);
        // An intent with no Douyin response has nothing to report.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(Share.Response response) {
        sendBroadcast(new Intent("com.renmenex.android.pikaent").setPackage(getPackageName())
                .putExtra("code", response.errorCode)
                .putExtra("result", response.errorCode == 0 ? "成功" : "失败")
                .putExtra("message", response.errorMsg));
        finish();
    }
}
