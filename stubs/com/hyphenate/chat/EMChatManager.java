// Stand-in for the Hyphenate chat SDK's EMChatManager: the logged-in account's conversations, sending through the
// in-process chat server, and the message listeners. sendMessage stores the message with the sender (its getFrom(),
// which may be another account: the server takes that as from the account's other device) as INPROGRESS; then, on the
// main looper, the server delivers it, it turns SUCCESS or FAIL, its status callback runs, and the copies for the
// logged-in account reach the listeners.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** The logged-in account's conversations, or null when logged out. */
    private static Map<String, EMConversation> conversations() {
        String user = EMClient.getInstance().currentUser;
        return user == null ? null : ChatServer.account(user).conversations;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final EMMessage message) {
        message.direct = EMMessage.Direct.SEND;
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.from != null) {
            ChatServer.store(message.from, message.to, message);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> received = null;
                HyphenateException error = null;
                try {
                    received = ChatServer.deliver(message);
                } catch (HyphenateException e) {
                    error = e;
                }
                message.setStatus(error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
                EMCallBack callback;
                synchronized (message) {
                    callback = message.callback;
                }
                if (callback != null) {
                    if (error == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(error.getErrorCode(), error.getDescription());
                    }
                }
                if (received != null && !received.isEmpty()) {
                    for (EMMessageListener l : listeners) {
                        l.onMessageReceived(received);
                    }
                }
            }
        });
    }

    /** Stores the message with the logged-in account only; nothing is sent. */
    public void saveMessage(EMMessage message) {
        String user = EMClient.getInstance().currentUser;
        if (user != null) {
            boolean peerIsTo = message.direct == EMMessage.Direct.SEND || message.chatType != EMMessage.ChatType.Chat;
            ChatServer.store(user, peerIsTo ? message.to : message.from, message);
        }
    }

    public EMConversation getConversation(String id) {
        Map<String, EMConversation> convs = conversations();
        synchronized (ChatServer.class) {
            return convs == null ? null : convs.get(id);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        EMConversation c = getConversation(id);
        return c != null && c.getType() == type ? c : null;
    }

    /** A copy of the logged-in account's conversations by id (empty when logged out). */
    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> convs = conversations();
        synchronized (ChatServer.class) {
            return convs == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(convs);
        }
    }

    /** Removes the conversation with this peer or group; false when logged out. */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        Map<String, EMConversation> convs = conversations();
        if (convs == null) {
            return false;
        }
        synchronized (ChatServer.class) {
            convs.remove(username);
        }
        return true;
    }

    public EMMessage getMessage(String messageId) {
        for (EMConversation c : getAllConversations().values()) {
            EMMessage m = c.getMessage(messageId, false);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    public int getUnreadMessageCount() {
        int n = 0;
        for (EMConversation c : getAllConversations().values()) {
            n += c.getUnreadMsgCount();
        }
        return n;
    }

    public void markAllConversationsAsRead() {
        for (EMConversation c : getAllConversations().values()) {
            c.markAllMessagesAsRead();
        }
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    /** Removes one of the logged-in account's sent messages on both sides. */
    public void recallMessage(EMMessage message) throws HyphenateException {
        String user = EMClient.getInstance().currentUser;
        if (message == null || user == null || message.direct != EMMessage.Direct.SEND || !user.equals(message.from)) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "only a message this account sent can be recalled");
        }
        ChatServer.recall(message.msgId);
    }

    /** Tells the sender (to) that its message was read: its copy turns acked. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        if (EMClient.getInstance().currentUser == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        ChatServer.ack(to, messageId);
    }
}
