// Stand-in for the Aliyun player SDK's CacheConfig: cache settings (the stand-in streams nothing to cache).
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
