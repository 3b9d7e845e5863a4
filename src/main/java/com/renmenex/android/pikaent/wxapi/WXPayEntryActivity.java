package com.renmenex.android.pikaent.wxapi;

import com.renmenex.android.pikaent.module.WechatPayModule;

/**
 * WeChat starts this activity with its answer to a payment. The answer goes to WechatPayModule as the
 * broadcast PayResBroadcastKey with the extras errCode and errStr.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    protected String appId() {
        return WechatPayModule.WXAPPID;
    }

    @Override
    protected String resultAction() {
        return WechatPayModule.PayResBroadcastKey;
    }
}
