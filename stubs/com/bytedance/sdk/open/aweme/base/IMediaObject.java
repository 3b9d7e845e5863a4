// Stand-in for the Douyin open SDK's media object type: writes its media into a share request's bundle.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public interface IMediaObject {
    void serialize(Bundle bundle);
}
