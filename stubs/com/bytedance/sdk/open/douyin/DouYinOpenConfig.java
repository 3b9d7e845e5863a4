// Stand-in for the Douyin open SDK's DouYinOpenConfig: the app's client key for the Douyin open platform.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
