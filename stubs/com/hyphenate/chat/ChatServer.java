// Stand-in for the Hyphenate chat server that the SDK talks to: accounts, each account's conversations and
// blacklist, and the groups, all in memory in this process. Only the stand-in SDK classes use it.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatServer {
    static final class Account {
        String password;
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final Set<String> blacklist = new HashSet<>();
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, EMGroup> groups = new LinkedHashMap<>();

    private ChatServer() {
    }

    /** The account, created (without a password) the first time anyone names it. */
    static synchronized Account account(String name) {
        Account a = accounts.get(name);
        if (a == null) {
            accounts.put(name, a = new Account());
        }
        return a;
    }

    /** First login registers the password; later logins must give the same one. */
    static synchronized boolean checkPassword(String name, String password) {
        Account a = account(name);
        if (a.password == null) {
            a.password = password;
        }
        return a.password.equals(password);
    }

    static synchronized void store(String accountName, String conversationId, EMMessage m) {
        Map<String, EMConversation> convs = account(accountName).conversations;
        EMConversation c = convs.get(conversationId);
        if (c == null) {
            convs.put(conversationId, c = new EMConversation(conversationId, EMConversation.typeOf(m.chatType)));
        }
        c.add(m);
    }

    /**
     * Takes a sent message: uploads its file, checks the sender may reach the peer or group, and stores a received
     * copy with each recipient. Gives the copies that went to the account logged in now.
     */
    static synchronized List<EMMessage> deliver(EMMessage m) throws HyphenateException {
        if (m.from == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        if (m.body instanceof EMFileMessageBody && !((EMFileMessageBody) m.body).upload()) {
            throw new HyphenateException(EMError.FILE_NOT_FOUND, "file not found: " + ((EMFileMessageBody) m.body).getLocalUrl());
        }
        List<String> recipients = new ArrayList<>();
        if (m.chatType == EMMessage.ChatType.Chat) {
            if (account(m.to).blacklist.contains(m.from)) {
                throw new HyphenateException(EMError.USER_PERMISSION_DENIED, m.from + " is on " + m.to + "'s blacklist");
            }
            recipients.add(m.to);
        } else {
            EMGroup g = groups.get(m.to);
            if (g == null || m.chatType != EMMessage.ChatType.GroupChat) {
                throw new HyphenateException(EMError.GROUP_INVALID_ID, "group " + m.to + " doesn't exist");
            }
            if (!g.has(m.from)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, m.from + " isn't a member of group " + m.to);
            }
            recipients.addAll(g.everyone());
            recipients.remove(m.from);
            recipients.removeAll(g.blocked);
        }
        List<EMMessage> toCurrent = new ArrayList<>();
        for (String r : recipients) {
            EMMessage copy = m.receivedCopy();
            store(r, m.chatType == EMMessage.ChatType.Chat ? m.from : m.to, copy);
            if (r.equals(EMClient.getInstance().currentUser)) {
                toCurrent.add(copy);
            }
        }
        return toCurrent;
    }

    /** Removes the message from every account that has it (sender and recipients). */
    static synchronized void recall(String msgId) {
        for (Account a : accounts.values()) {
            for (EMConversation c : a.conversations.values()) {
                c.removeMessage(msgId);
            }
        }
    }

    /** Marks the sender's copy of the message as read by its peer. */
    static synchronized void ack(String sender, String msgId) {
        for (EMConversation c : account(sender).conversations.values()) {
            EMMessage m = c.getMessage(msgId, false);
            if (m != null && m.direct == EMMessage.Direct.SEND) {
                m.acked = true;
            }
        }
    }
}
