// Stand-in for the Aliyun player SDK's TrackInfo: a stream track (the stand-in never switches tracks).
package com.aliyun.player.nativeclass;

public class TrackInfo {
}
