// Stand-in for the Aliyun player SDK's InfoCode: the info codes the app matches by name.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition, BufferedPosition, LoopingStart, AutoPlayStart, NetworkRetrySuccess
}
