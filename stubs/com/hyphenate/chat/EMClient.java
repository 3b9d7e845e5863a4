// Stand-in for the Hyphenate chat SDK's EMClient: login/logout of one account at a time against the in-process chat
// server, and the managers. Login answers on the caller's thread: the first login of an account registers it with
// its password; another password fails with EMError.USER_AUTHENTICATION_FAILED.
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.util.EMLog;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    volatile String currentUser;
    EMOptions options;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.debugMode = debugMode;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (currentUser != null) {
            callback.onError(EMError.USER_ALREADY_LOGIN, "already logged in as " + currentUser);
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "user name or password is empty");
        } else if (!ChatServer.checkPassword(username, password)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "invalid password");
        } else {
            currentUser = username;
            callback.onSuccess();
        }
    }

    /** Synchronous; 0 when done. */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    /** The logged-in account, "" when none. */
    public String getCurrentUser() {
        return currentUser == null ? "" : currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
