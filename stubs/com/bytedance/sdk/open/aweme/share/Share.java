// Stand-in for the Douyin open SDK's Share: the share request sent to the Douyin app and the response it sends back.
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;

import java.util.ArrayList;

public class Share {
    public static class Request {
        public MediaContent mMediaContent;
        public ArrayList<String> mHashTagList;

        /**
         * Writes only the media, while the SDK's Request also puts mHashTagList and its other
         * fields in the bundle.
         */
        public void toBundle(Bundle bundle) {
            if (mMediaContent != null && mMediaContent.mMediaObject != null) {
                mMediaContent.mMediaObject.serialize(bundle);
            }
        }
    }

    public static class Response {
        public static final String KEY_ERROR_CODE = "_dy_error_code";
        public static final String KEY_ERROR_MSG = "_dy_error_msg";

        public int errorCode;
        public String errorMsg;

        public void toBundle(Bundle bundle) {
            bundle.putInt(KEY_ERROR_CODE, errorCode);
            bundle.putString(KEY_ERROR_MSG, errorMsg);
        }

        public void fromBundle(Bundle bundle) {
            errorCode = bundle.getInt(KEY_ERROR_CODE);
            errorMsg = bundle.getString(KEY_ERROR_MSG);
        }
    }
}
