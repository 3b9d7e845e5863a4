/*
 * Exposes an Alipay payment call to JavaScript: pay hands an order string to the Alipay SDK on a
 * new thread, waits for the SDK's result map, and reduces its resultStatus to one of three codes.
 * The callback receives (code, payload, message). Code 0 means paid and carries the SDK's result
 * string, 2 means the user cancelled, and 1 covers everything else, including a missing status.
 */
package com.renmenex.android.pikaent.module;

import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Map;

public class AlipayModule extends ReactContextBaseJavaModule {

    public AlipayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AlipayModule";
    }

    @ReactMethod
    public void pay(final String params, final Callback completion) {
        // Every path below invokes completion exactly once, because a React Native callback may be
        // used only once.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(getCurrentActivity());
                // payV2 blocks until the user finishes in the Alipay UI, and the true flag asks
                // the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(params, true);
                Log.i("payResult -->> ", result.toString());

                // 支付状态码
                String resultStatus = result.get("resultStatus");

                int status;
                if (resultStatus != null) {
                    status = Integer.parseInt(resultStatus);
                } else {
                    //未收到消息
                    status = 1;
                    completion.invoke(status, null, "支付失败");
                    return;
                }

                switch (status) {
                    case 9000://支付成功
                        status = 0;
                        completion.invoke(status, result.get("result"), "支付成功");
                        break;
                    // 8000 means the payment is still processing, yet it is reported as a failure,
                    // so a payment that may have gone through still yields code 1.
                    case 8000://正在处理中，支付结果未知（有可能已经支付成功）
                    case 6004://用户中途取消
                        status = 1;
                        completion.invoke(status, null, "支付失败");
                        break;
                    case 6001://用户取消支付
                        status = 2;
                        completion.invoke(status, null, "取消支付");
                        break;
                    default:
                        status = 1;
                        completion.invoke(status, null,"支付失败");
                        break;
                }
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
