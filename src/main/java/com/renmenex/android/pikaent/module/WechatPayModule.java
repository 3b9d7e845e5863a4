/*
 * Starts a WeChat Pay request from a JSON order string and reports the outcome through a JS
 * callback. pay parses the order, creates the IWXAPI on first use, fills a PayReq from the order
 * fields, registers payResReceiver on the current activity and sends the request. The result
 * broadcast, with action PayResBroadcastKey, is mapped to callback code 0 for success, 1 for
 * failure or 2 for cancel. A JSON error or any other exception inside pay is reported as failure.
 * Only the latest payment is tracked, because completion is a single field.
 */
package com.renmenex.android.pikaent.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WechatPayModule extends ReactContextBaseJavaModule {
    /**
     * The same id creates the API and fills req.appId, so the two always match.
     */
    public final static String WXAPPID = "YOUR_WECHAT_APP_ID";
    /**
     * The payment result broadcast must use this action to reach payResReceiver.
     */
    public final static String PayResBroadcastKey = "android.wechat.pay.result.wechatPayModule";

    /**
     * The API is created on the first pay with the activity current at that time, and reused for
     * later calls.
     */
    private IWXAPI api;
    private Callback completion;


    public WechatPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void pay(String order, Callback callback) {
        try {
            // 转化为对象
            JSONObject json = new JSONObject(order);
            if (null == api) {
                api = WXAPIFactory.createWXAPI(getCurrentActivity(), WXAPPID);
            }
            completion = callback;
            PayReq req = new PayReq();
            req.appId = WXAPPID;
            // The order needs the keys partnerid, prepayid, noncestr, timestamp, package and sign.
            // A missing key throws JSONException, which is caught below and reported as failure.
            // Numbers are coerced to strings, so timestamp 123 becomes "123".
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // Registration happens only after every field has parsed, so a malformed order never
            // leaves the receiver registered.
            if (!registerReceiver()) {
                return;
            }
            // sendReq fails when WeChat is not installed, and then no result comes.
            if (!api.sendReq(req)) {
                getCurrentActivity().unregisterReceiver(payResReceiver);
                callback.invoke(1, null, "支付失败");
            }
        } catch (Exception e) {
            Log.w("ReactNativeJS", " WeChatPayModule pay Exception -->> ", e);
            callback.invoke(1, null, "支付失败");
        }
    }

    private BroadcastReceiver payResReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering before the callback means each payment handles one broadcast.
            if (getCurrentActivity() != null) {
                getCurrentActivity().unregisterReceiver(payResReceiver);
            }
            // -2: user cancelled (also the default when no code is sent), 0: success
            int errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
            // For example, errCode 0 gives invoke(0, null, ...), while an unlisted code such as -1
            // gives 1 with WeChat's errStr.
            switch (errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    completion.invoke(2, null, "取消支付");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    completion.invoke(0, null, "支付成功");
                    break;
                default:
                    completion.invoke(1, intent.getStringExtra("errStr"), "支付失败");
                    break;
            }
        }
    };

    private boolean registerReceiver () {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PayResBroadcastKey);
        // With no activity, the failure is reported here and pay returns without sending the
        // request.
        if (getCurrentActivity() != null) {
            ContextCompat.registerReceiver(getCurrentActivity(), payResReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            return true;
        } else {
            completion.invoke(1, null, "支付失败");
            return false;
        }
    }

    @Override
    public String getName() {
        return "WechatPayModule";
    }
}
