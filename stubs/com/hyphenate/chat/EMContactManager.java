// Stand-in for the Hyphenate chat SDK's EMContactManager: the logged-in account's blacklist on the chat server.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
    EMContactManager() {
    }

    private static ChatServer.Account me() throws HyphenateException {
        String user = EMClient.getInstance().currentUser;
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return ChatServer.account(user);
    }

    /** Messages from a blacklisted account to this one fail. */
    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        ChatServer.Account me = me();
        synchronized (ChatServer.class) {
            me.blacklist.add(username);
        }
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        ChatServer.Account me = me();
        synchronized (ChatServer.class) {
            me.blacklist.remove(username);
        }
    }
}
