// Stand-in for the Douyin open SDK's DouYinOpenApiFactory: keeps the config from init and makes API instances with it.
package com.bytedance.sdk.open.douyin;

import android.content.Context;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null && openConfig.clientKey != null;
    }

    /** Null until init has been given a config. */
    public static DouYinOpenApi create(Context context) {
        return config == null ? null : new DouYinOpenApi(context, config.clientKey);
    }
}
