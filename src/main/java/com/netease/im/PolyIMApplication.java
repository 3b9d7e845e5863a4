/*
 * Holds process-wide IM setup state in static fields and performs the one-time SDK setup. init
 * stores the application context, the main activity class and the notification icon, optionally
 * registers MiPush through NIMPushClient, then sets up EMClient with options from getOptions only
 * when the current process name matches a fixed name. Static getters expose the stored values, and
 * getSdkStorageRootPath and getLoginInfo read the stored context, so init must run before them.
 */
package com.netease.im;

import android.content.Context;
import android.location.LocationProvider;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.DrawableRes;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.util.EMLog;
import com.netease.im.polyUtils.EaseCommonUtils;
import com.netease.im.polydomain.EaseUser;
import com.netease.im.polylogin.PolyLoginInfo;
import com.netease.im.polylogin.PolyLoginService;
import com.netease.im.uikit.common.sys.SystemUtil;
import com.netease.im.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * 初始化im SDK、uikit 的工具类
 */

public class PolyIMApplication {

    /**
     * Set by init to the application context and null before that; getContext,
     * getSdkStorageRootPath and getLoginInfo all depend on it.
     */
    private static Context context;
    private static @DrawableRes
    int notify_msg_drawable_id;
    private static Class mainActivityClass;

    private static UserInfoProvider userInfoProvider;

    private static LocationProvider locationProvider;

    private static StatusBarNotificationConfig statusBarNotificationConfig;
    /**
     * This is the only instance field; getUserProfileProvider returns it as stored.
     */
    private EaseUserProfileProvider userProvider;

    private static Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {

        }
    };

    private static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null;
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null;
        }
        @Override
        public String makeRevokeMsgTip(String s, IMMessage imMessage) {
            return null;
        }
    };

    public static void init(Context context, Class mainActivityClass,
                            @DrawableRes int notify_msg_drawable_id, MiPushConfig pushConfig,
                            boolean isDebug) {
        // Keeping the application context rather than the caller's context stops the static field
        // from holding an Activity past its lifetime.
        PolyIMApplication.context = context.getApplicationContext();
        PolyIMApplication.mainActivityClass = mainActivityClass;
        PolyIMApplication.notify_msg_drawable_id = notify_msg_drawable_id;
        // This sits outside the process check, so MiPush registers in every process that calls
        // init. A null pushConfig skips registration.
        if (pushConfig != null) {
            NIMPushClient.registerMiPush(context, pushConfig.certificate, pushConfig.appID, pushConfig.appKey);
        }
        // EMClient setup and its debug flags apply only when checkInitPid is true, so any other
        // process of the app that calls init skips them.
        if (checkInitPid())
        {
            // runs in the main process only
            EMClient.getInstance().init(context, getOptions(context));
            initIm();
            // The client's debug mode and the static EMLog flag get the same value, after the
            // client is set up.
            EMClient.getInstance().setDebugMode(isDebug);
            EMLog.debugMode = isDebug;
        }
    }

    private static boolean checkInitPid()
    {
        // Looks up the current process name by pid. A null result makes the method return false.
        String procAppName = EaseCommonUtils.getAppName(android.os.Process.myPid());
        // The match ignores case and compares against a fixed name, not against
        // context.getPackageName().
        if (procAppName != null && procAppName.equalsIgnoreCase("com.renmenex.android.pikaent")) {
            return true;
        } else {
            return false;
        }
    }

    private static void initEmProcess()
    {
        String procAppName = EaseCommonUtils.getAppName(android.os.Process.myPid());
        if (procAppName != null && procAppName.equalsIgnoreCase(context.getPackageName())) {
            // main process: nothing to log
        } else {
            Log.e("polysoft", "enter the service process!");
            return;
        }
    }


    private static EMOptions getOptions(Context context) {
        // Invitations are accepted automatically, message attachments are handled by the SDK, and
        // thumbnails download automatically.
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(true);
        options.setAutoTransferMessageAttachments(true);
        options.setAutoDownloadThumbnail(true);//设置自动下载缩略图
        return options;
    }
    public static Context getContext()
    {

        return context;
    }

    public static int getNotify_msg_drawable_id()
    {
        return notify_msg_drawable_id;
    }

    public static Class getMainActivityClass() {
        return mainActivityClass;
    }

    public EaseUserProfileProvider getUserProfileProvider()
    {
        return this.userProvider;
    }

    public static void setDebugAble(boolean debugAble) {
        LogUtil.setDebugAble(debugAble);
    }

    /**
     * Holds the three values that init passes to NIMPushClient.registerMiPush in the order
     * certificate, appID, appKey.
     */
    public static class MiPushConfig {
        public String certificate;
        public String appID;
        public String appKey;
        public MiPushConfig(String certificate, String appID, String appKey) {
            this.certificate = certificate;
            this.appID = appID;
            this.appKey = appKey;
        }
    }

    private static boolean inMainProcess(Context context) {
        // True only when the process name from SystemUtil equals the package name exactly.
        return context.getPackageName().equals(SystemUtil.getProcessName(context));
    }

    private static PolyLoginInfo getLoginInfo() {
        return PolyLoginService.getInstance().getLoginInfo(context);
    }

    public static String getSdkStorageRootPath() {
        // Joins the external storage root, the package name and "nim". For example,
        // "/storage/emulated/0" and "com.example.app" give
        // "/storage/emulated/0/com.example.app/nim".
        return  Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/nim";
    }

    // 通知栏配置用户可以根据自己的需求自定义
    private static StatusBarNotificationConfig loadStatusBarNotificationConfig(Context context) {
        // Returns a new default config on each call and ignores the context.
        return new StatusBarNotificationConfig();
    }

    private static void initStatusBarNotificationConfig(final SDKOptions sdkOptions, final Context application) {
        // Writes into the given SDKOptions only. The static statusBarNotificationConfig field is
        // left unchanged.
        sdkOptions.statusBarNotificationConfig = loadStatusBarNotificationConfig(application);
    }

    public static void setStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        PolyIMApplication.statusBarNotificationConfig = config;
    }

    /**
     * Returns null until setStatusBarNotificationConfig has stored a config.
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        return statusBarNotificationConfig;
    }
    private static void initIm()
    {

    }
    public  static  void  initKit()
    {

    }

    /**
     * Callback that maps a username to its EaseUser profile.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
