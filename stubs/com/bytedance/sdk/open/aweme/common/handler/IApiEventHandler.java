// Stand-in for the Douyin open SDK's IApiEventHandler: receives the Douyin app's answer from DouYinOpenApi.handleIntent.
package com.bytedance.sdk.open.aweme.common.handler;

import com.bytedance.sdk.open.aweme.share.Share;

public interface IApiEventHandler {
    void onResp(Share.Response response);
}
