package com.renmenex.android.pikaent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmenex.android.pikaent.R;
import com.renmenex.android.pikaent.module.WeChatModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with its answer to a share. The answer goes to WeChatModule as the
 * broadcast WeChatResBroadcastKey with the extras errCode and errStr; WXPayEntryActivity does the same for payments.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, appId());
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    protected String appId() {
        return getResources().getString(R.string.wechat_app_key);
    }

    protected String resultAction() {
        return WeChatModule.WeChatResBroadcastKey;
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
        sendBroadcast(new Intent(resultAction()).setPackage(getPackageName())
                .putExtra("errCode", resp.errCode).putExtra("errStr", resp.errStr));
        finish();
    }
}
