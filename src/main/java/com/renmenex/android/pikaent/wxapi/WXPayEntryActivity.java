package com.renmenex.android.pikaent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmenex.android.pikaent.module.WechatPayModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with its answer to a payment. The answer goes to WechatPayModule as the
 * broadcast PayResBroadcastKey with the extras errCode and errStr.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatPayModule.WXAPPID);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent that is not from WeChat has nothing to report.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        sendBroadcast(new Intent(WechatPayModule.PayResBroadcastKey).setPackage(getPackageName())
                .putExtra("errCode", resp.errCode).putExtra("errStr", resp.errStr));
        finish();
    }
}
