// Stand-in for the Douyin open SDK's MediaContent: the media (images or videos) of a share request.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
