/*
 * Keeps one chat session for the app. login sends the account and token to EMClient. On success it
 * stores them, runs the caller's callback, re-registers the recent-contact listener and starts a
 * background task. That task queries recent contacts and resets the badge count. Both logout paths
 * end in reset, which unregisters that listener and clears the stored credentials, so autoLogin
 * only works between a successful login and the next logout. The constructor also builds
 * observers; the unread-count one sends the count as a string to PolyReactCache.
 */
package com.netease.im.polylogin;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.netease.im.PolyIMApplication;
import com.netease.im.PolyReactCache;
import com.netease.im.polyUtils.BadgeUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class PolyLoginService  {

    static final String TAG = "PolyLoginService";
    volatile boolean hasRegister;
    boolean hasRegisterSystemMsgUnreadCount;
    private NotificationManager notificationManager;
    private PolyRecentContactObserver recentContactObserver = PolyRecentContactObserver.getInstance();
    private AbortableFuture<PolyLoginInfo> loginInfoFuture;
    /**
     * Set only in a successful login callback and cleared by reset; getLoginInfo builds its result
     * from this field and token.
     */
    private String account;
    private String token;

    private PolyLoginService() {
        // The custom-notification observer accepts events but does nothing with them.
        this.notificationObserver = new Observer<CustomNotification>() {
            public void onEvent(CustomNotification customNotification) {
            }
        };
        this.systemMessageObserver = new Observer<SystemMessage>() {
            public void onEvent(SystemMessage systemMessage) {
                // Only AddFriend system messages are inspected, and a null attachment is skipped.
                if (systemMessage.getType() == SystemMessageType.AddFriend) {
                    AddFriendNotify attachData = (AddFriendNotify) systemMessage.getAttachObject();
                    if (attachData != null) {
                        attachData.getEvent();
                    }
                }
            }
        };
        this.sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
            public void onEvent(Integer unreadCount) {
                String unread;
                // A null count is sent as "0"; otherwise the number is sent as text, so 5 becomes
                // "5".
                if(unreadCount==null){
                    unread = "0";
                }else {
                    unread = Integer.toString(unreadCount);
                }

                PolyReactCache.emit("observeUnreadCountChange", unread);
            }
        };
    }

    /**
     * The holder class is loaded on the first call, so the single instance is created then, under
     * the JVM's thread-safe class initialization.
     */
    public static PolyLoginService getInstance() {
        return PolyLoginService.InstanceHolder.instance;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return this.account;
    }

    /**
     * The context is ignored; each call returns a new object from the stored fields, and the
     * account is lower-cased again.
     */
    public PolyLoginInfo getLoginInfo(Context context) {
        return new PolyLoginInfo(this.account, this.token);
    }

    public void autoLogin() {
        // Before any successful login, or after reset, both fields are null, so login only logs a
        // warning.
        this.login(this.getLoginInfo(null), null);
    }

    public void login(final PolyLoginInfo loginInfo, final EMValueCallBack callback) {
        // If either value is empty, only a warning is logged and the callback is never called.
        if (!TextUtils.isEmpty(loginInfo.getAccount()) && !TextUtils.isEmpty(loginInfo.getToken())) {

            EMClient.getInstance().login(loginInfo.getAccount(), loginInfo.getToken(), new EMCallBack() {
                public void onSuccess() {
                    Log.i(TAG, "登录聊天服务器成功！");

                    // Credentials are stored before the callback runs, so getAccount or
                    // getLoginInfo inside the callback already sees the new values.
                    account = loginInfo.getAccount();
                    token = loginInfo.getToken();

                    EMLog.d(TAG,account+"---***");
                    initLogin(loginInfo);
                    if (callback != null) {
                        callback.onSuccess(loginInfo);
                    }
                    // The listener is re-registered after the caller's callback, then startLogin
                    // queues the background work.
                    registerObserver(true);
                    startLogin();
                }

                // A failed login leaves any credentials stored earlier unchanged.
                public void onError(int code, String message) {
                    Log.d("main","登录聊天服务器失败！"+message);
                    if (callback != null) {
                        callback.onError(code, message);
                    }

                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {
            EMLog.w(TAG,"账户或密码不能为空"+loginInfo.getAccount());
        }

    }

    //删除最近会话
    public boolean deleteRecentContact(String identifier){
       return recentContactObserver.deleteRecentContact(identifier);
    }

    public void logout() {
        EMClient.getInstance().logout(true);//此方法为同步方法
        // Local state is cleared only after the blocking logout call returns.
        reset();
    }

    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMLog.d(TAG,"logout: " + unbindDeviceToken);
        // reset runs on both success and error, so local credentials and the listener are cleared
        // whatever the server replies; progress is passed through unchanged.
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.d(TAG,"logout: onSuccess");
                reset();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }

            @Override
            public void onError(int code, String message) {
                EMLog.d(TAG,"logout: onError");
                reset();

                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * After this, getAccount returns null and autoLogin only logs a warning until the next
     * successful login.
     */
    private void reset() {
        PolyRecentContactObserver.getInstance().unRegisterListener();
        this.account = null;
        this.token = null;
    }

    private void startLogin() {

        Log.i(TAG,"startLogin");
        (new AsyncTask<Object, Object, Object>() {
            // Runs on the thread-pool executor rather than the serial default; recent contacts are
            // queried before the badge is reset.
            protected Object doInBackground(Object[] params) {
                queryRecentContacts();
                BadgeUtil.resetBadgeCount(PolyIMApplication.getContext());
                return null;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void queryRecentContacts() {
        Log.i(TAG,"查询会话");
        recentContactObserver.queryRecentContacts();

    }

    private Observer<CustomNotification> notificationObserver;
    private Observer<SystemMessage> systemMessageObserver;
    private Observer<Integer> sysMsgUnreadCountChangedObserver;

    /**
     * Always unregisters before registering with the given flag, and login passes true;
     * synchronized so two calls cannot interleave that pair.
     */
    synchronized void registerObserver(boolean register) {
        Log.i(TAG,"registerObserver");
        //最近会话注册监听
        recentContactObserver.unRegisterListener();
        recentContactObserver.registerListener(register);

    }


    public void registerSystemMsgUnreadCount(boolean register){
    }

    public void startSystemMsgUnreadCount(){
    }

    public NotificationManager getNotificationManager() {
        // Created from the application context on first use and reused afterwards.
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager)PolyIMApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return this.notificationManager;
    }



    void initLogin(final PolyLoginInfo args){
    }


    static class InstanceHolder {
        static final PolyLoginService instance = new PolyLoginService();
    }
}
