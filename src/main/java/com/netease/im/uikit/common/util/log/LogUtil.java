/*
 * Holds one process-wide debug flag, set through setDebugAble.
 */
package com.netease.im.uikit.common.util.log;

public class LogUtil {
    private static boolean debugAble;

    public static void setDebugAble(boolean debugAble) {
        LogUtil.debugAble = debugAble;
    }
}
