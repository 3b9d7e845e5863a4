/*
 * Keeps the state of the one open chat session and carries chat and group operations between the
 * React Native layer and the Hyphenate chat client. startSession fixes the conversation id, chat
 * type and optional Handler, and every later send, delete, revoke and current-session query works
 * against that conversation until stopSession or the next startSession resets it. Outgoing
 * messages are built per media type and funnel into sendMessageSelf or sendMassMessage, which
 * stamp sender attributes, send or save, and then emit the whole conversation to JavaScript as
 * "observeReceiveMessage". Paged history loads go through queryMessageListByLimit, which shares
 * the firstMessage and timedItems state with the incoming-message path. Group methods wrap the
 * group manager and answer through a React Callback with 200 and a result, or -1 and the error
 * description.
 */
package com.netease.im.polysession;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.netease.im.PolyIMApplication;
import com.netease.im.PolyReactCache;
import com.netease.im.polyUtils.EaseCommonUtils;
import com.netease.im.polydomain.UserBean;
import com.netease.im.polylogin.PolyRecentContactObserver;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话窗口逻辑处理服务类
 *
 */
public class PolySessionService {
    /**
     * Generic one-method event callback; it extends Serializable so implementations can be passed
     * where a Serializable is required.
     */
    public interface Observer<T> extends Serializable {
        void onEvent(T t);
    }

    /**
     * Besides tagging log lines, this constant string is the monitor that queryMessageListByLimit
     * synchronizes on, so any code locking the same interned literal shares that lock.
     */
    static final String TAG = "PolySessionService";
    private static final int LOAD_MESSAGE_COUNT = 20;

    /**
     * Set by startSession from the session type string and written onto every message by
     * sendMessageSelf; read receipts are sent only while it is Chat.
     */
    private EMMessage.ChatType chatType = EMMessage.ChatType.Chat;
    /**
     * Compares the sign of the long difference rather than casting it to int, because a cast would
     * truncate: a gap of 4294967296 ms casts to 0 and would wrongly rank the two messages equal.
     */
    private static Comparator <EMMessage> compAsc = new Comparator <EMMessage>() {
        @Override
        public int compare(EMMessage m1, EMMessage m2) {
            long l = m1.getMsgTime() - m2.getMsgTime();
            return l == 0 ? 0 : (l < 0 ? -1 : 1);
        }
    };
    private static Comparator <EMMessage> compDesc = new Comparator <EMMessage>() {
        @Override
        public int compare(EMMessage m1, EMMessage m2) {
            // This is the same as compAsc with the operands swapped, so newer messages sort first.
            long l = m2.getMsgTime() - m1.getMsgTime();
            return l == 0 ? 0 : (l < 0 ? -1 : 1);
        }

    };
    /**
     * Null or empty means no session is open; the send methods still use it as the recipient, and
     * refreshMessageList returns early on it.
     */
    private String sessionId; // 会话的id
    private EMMessage firstMessage; // 上拉加载 的第一条消息对象
    private EMMessage lastMessage; // 下拉加载 的最后一条消息
    private EMMessage lastShowTimeItem; // 最后一个显示时间消息项
    /**
     * Message ids, not message objects, so a reloaded copy of the same message still matches;
     * changed only by setShowTime and clear(), and handed as the third argument to every
     * OnMessageQueryListListener callback.
     */
    private Set <String> timedItems = new HashSet <>(); // 所有显示时间的消息项
    private boolean mute = false;
    private String sessionName = "";

    /**
     * When set, refreshes after a send are posted to this handler 500 ms later instead of running
     * at once; clear() leaves it in place.
     */
    private Handler handler;
    boolean hasRegister;
    MsgService msgService;
    private boolean isFriend = true;

    /**
     * Private so getInstance() is the only way to reach the shared instance.
     */
    private PolySessionService() {
    }

    /**
     * The holder class is initialized on first call only, and JVM class initialization makes that
     * creation happen exactly once even across threads.
     */
    public static PolySessionService getInstance() {
        return PolySessionService.InstanceHolder.instance;
    }

    static class InstanceHolder {
        final static PolySessionService instance = new PolySessionService();
    }

    public String getSessionId() {
        return sessionId;
    }
    public EMMessage.ChatType getChatType() {
        return chatType;
    }

    /**
     * 接收消息处理
     */
    public void onIncomingMessage(@NonNull List <EMMessage> messages) {
        // Sorts incoming messages oldest first, drops nulls, then emits the open session's whole
        // conversation; the emitted list is that conversation whichever conversation the new
        // messages came from.
        EMLog.w(TAG, "onIncomingMessage -->> 收到消息");
        // Copies the input so the sort and the null removal below never change the caller's list.
        List <EMMessage> items = new ArrayList <>(messages.size());
        boolean add = false;
        for (EMMessage msg : messages) {
            items.add(msg);
            add = true;
        }
        // add is true exactly when messages is non-empty, so an empty batch skips the sort.
        if (add) {
            sortMessages(items, compAsc);
        }
        if (items.size() > 0) {
            // With isLast false this replaces firstMessage with the oldest incoming message, but
            // only when firstMessage was already set by an earlier history load.
            updateShowTimeItem(items, false);
        }
        items = onQuery(items);
        if (items.size() > 0) {
            if (messages.get(0).direct() == EMMessage.Direct.RECEIVE) {
            }
        }
        // With no open session only messages from the literal sender id "pika_admin" trigger a
        // refresh, once per such message, so three of them emit the same list three times.
        if (TextUtils.isEmpty(sessionId)) {
            for (EMMessage item : items) {
                if ("pika_admin".equals(item.getFrom())) {
                    refreshMessageList("pika_admin");
                }
            }
        } else {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sessionId);
            //指定会话消息未读数清零
            if (conversation != null) {
                // The user is looking at this conversation, so its unread count is cleared before
                // the list is emitted.
                conversation.markAllMessagesAsRead();
            }
            refreshMessageList(sessionId);
        }
    }

    /**
     * 删除单条消息
     *
     * @param messageId 消息id
     */
    public void deleteMessage(String messageId) {
        // Works only on the open session; an empty id or no session makes the call a no-op with no
        // refresh.
        EMLog.d(TAG, "deleteMessage:" + messageId);
        if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(sessionId)) {
            EMClient.getInstance().chatManager().getConversation(sessionId).removeMessage(messageId);
            refreshMessageList(sessionId);
        }
    }

    /**
     * 清除指定会话历史
     */
    public boolean clearMessages(String sessionId, String sessionType) {
        // Returns false for an empty id and true when no conversation exists; otherwise true only
        // if the conversation holds zero messages after clearing.
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        boolean isSuccess = false;
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sessionId);
        if (conversation == null) {
            return true;
        }
        conversation.clearAllMessages();
        refreshMessageList(sessionId);
        // The recent-contact list is refreshed as well, so its entry for this conversation
        // reflects the cleared history.
        PolyRecentContactObserver.getInstance().refreshConversations(true);
        if (conversation.getAllMessages().size() == 0) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 设置指定会话中的某一条消息已读
     */
    public boolean setMessageRead(String sessionId, String messageId) {
        // The result is read back from the message after marking it, so a missing conversation or
        // message id yields false rather than an error.
        boolean isRead = false;
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sessionId);
        if (conversation != null) {
            conversation.markMessageAsRead(messageId);
            EMMessage message = conversation.getMessage(messageId, true);
            if (message != null) {
                isRead = !message.isUnread();
            }
        }
        return isRead;
    }

    /**
     * 设置指定会话全部消息已读
     */
    public boolean setConversationAllMessageRead(String sessionId, String sessionType) {
        // Only the exact string "Chat" looks up a single chat; any other value, null included,
        // looks up a GroupChat conversation. A missing conversation counts as success.
        EMConversation conversation = null;
        if ("Chat".equals(sessionType)) {
            conversation = EMClient.getInstance().chatManager().getConversation(sessionId);
        } else {
            conversation = EMClient.getInstance().chatManager().getConversation(sessionId, EMConversation.EMConversationType.GroupChat);
        }
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            if (conversation.getUnreadMsgCount() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置所有会话全部消息已读
     */
    public boolean setAllConversationRead() {
        // Logs the unread total before and after, and returns false only if some unread messages
        // remain after marking everything read.
        EMChatManager emChatManager = EMClient.getInstance().chatManager();
        if (emChatManager != null) {
            EMLog.d(TAG, "重置前" + emChatManager.getUnreadMessageCount());
            emChatManager.markAllConversationsAsRead();
            int unreadMessageCount = emChatManager.getUnreadMessageCount();
            EMLog.d(TAG, "重置后" + unreadMessageCount);
            if (unreadMessageCount != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 撤回单条消息
     *
     * @param messageId 消息id
     */
    public int revokeMessage(String messageId, OnSendMessageListener listener) {
        // Result codes: 0 when the message id or open session is empty, 1 when the recall throws,
        // 2 after a successful recall and refresh.
        EMLog.d(TAG, "revokeMessage" + messageId);
        if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(sessionId)) {
            EMMessage message = EMClient.getInstance().chatManager().getConversation(sessionId).getMessage(messageId, true);
            try {
                EMClient.getInstance().chatManager().recallMessage(message);
                refreshMessageList(sessionId);
                return 2;
            } catch (HyphenateException e) {
                e.printStackTrace();
                return 1;
            }
        }
        return 0;
    }

    /**
     * Marks a voice message as listened on the message and through the chat manager; the list is
     * refreshed whenever both ids are present, even if the message was not found.
     */
    public void updateMessageStatus(String messageID) {
        EMLog.d(TAG, "updateMessage" + messageID);
        if (!TextUtils.isEmpty(messageID) && !TextUtils.isEmpty(sessionId)) {
            EMMessage message = EMClient.getInstance().chatManager().getConversation(sessionId).getMessage(messageID, true);
            if (message != null) {
                message.setListened(true);
                EMClient.getInstance().chatManager().setVoiceMessageListened(message);
            }
            refreshMessageList(sessionId);
        }
    }

    /**
     * @param referenceItems 更新显示时间的戳参考消息项
     * @param isLast       true 时更新最后一条消息为列表最后一项，否则更新第一条消息为列表第一项
     */
    public void updateShowTimeItem(List <EMMessage> referenceItems, boolean isLast) {
        // Each anchor is replaced only when it already holds a message, so a null anchor stays
        // null here; both callers pass non-empty lists, which get(0) requires.
        if (!isLast && firstMessage != null) {
            firstMessage = referenceItems.get(0);
        }
        if (isLast && lastMessage != null) {
            lastMessage = referenceItems.get(referenceItems.size() - 1);
        }
    }

    /**
     * Adding an id already present or removing one that is absent leaves the HashSet unchanged.
     */
    private void setShowTime(EMMessage item, boolean showTime) {
        if (showTime) {
            timedItems.add(item.getMsgId());
        } else {
            timedItems.remove(item.getMsgId());
        }

    }

    private boolean hideTimeAlways(EMMessage item) {
        return false;
    }

    /**
     * Scans from the end, so it returns the received message at the highest list position, which
     * is the newest only if the list is sorted oldest first; null when none was received.
     */
    private EMMessage getLastReceiptMessage(List <EMMessage> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (sendReceiptCheck(items.get(i))) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Null-safe, which lets sendMsgReceipt pass the possibly null scan result straight in.
     */
    private boolean sendReceiptCheck(EMMessage message) {
        return message != null && message.direct() == EMMessage.Direct.RECEIVE;
    }

    /**
     * 单聊中对最后一条收到的消息发送已读回执
     */
    public void sendMsgReceipt(@NonNull List <EMMessage> items) {
        // Sends one read acknowledgement, for the last received message in items, and only in a
        // single chat with an open session; a failed acknowledgement is logged and swallowed.
        if (sessionId != null && chatType == EMMessage.ChatType.Chat) {
            EMMessage lastReceiptMessage = getLastReceiptMessage(items);
            if (!sendReceiptCheck(lastReceiptMessage)) {
                return;
            }
            try {
                EMClient.getInstance().chatManager().ackMessageRead(lastReceiptMessage.getFrom(), lastReceiptMessage.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isOriginImageHasDownloaded(EMMessage item) {
        return false;
    }

    /**
     * 根据最新获取的条目，判断是否需要显示时间戳
     *
     * @param item      最新获取的条目
     * @param reference 参考条目
     * @return 是否发生状态改变
     */
    private boolean setShowTimeFlag(EMMessage item, EMMessage reference) {
        return false;
    }

    /**
     * 发送消息时的状态监听
     */
    public interface OnSendMessageListener {
        /**
         * sendMassMessage reports 1 with the message on success, and the SDK error code with a
         * null message on failure.
         */
        int onResult(int sendResult, EMMessage message);
    }

    /**
     * 查询消息监听
     */
    public interface OnMessageQueryListener {
        /**
         * deleteMassMessage reports 1 with the message looked up before its removal, which may be
         * null if the id was unknown.
         */
        int onResult(int queryResult, EMMessage message);
    }

    /**
     * 消息列表分批加载状态监听
     */
    public interface OnMessageQueryListListener {
        /**
         * Every shown caller passes 1 as queryResult, including lookups that found nothing, so an
         * empty list is the only sign of no data.
         */
        int onResult(int queryResult, List <EMMessage> items, Set <String> timedItems);
    }

    /**
     * 消息状态变化通知
     */
    public void onMessageStatusChange(EMMessage message, boolean success) {
        // Wraps the single message in a list so it takes the same conversion as full lists, then
        // emits it as "observeMsgStatus".
        EMLog.d(TAG, "发送消息事件");
        List <EMMessage> messages = new ArrayList <>(1);
        messages.add(message);
        Object messageList = PolyReactCache.createMessageList(messages);
        EMLog.d(TAG, JSON.toJSONString(messageList));
        PolyReactCache.emit("observeMsgStatus", messageList);
    }

    /**
     * 分页加载指定会话的历史消息
     */
    public void queryMassMessageList(String massId, String messageId, int limit, OnMessageQueryListListener listener) {
        // Same paging as the current session, but against the mass-send conversation id, sorted
        // oldest first.
        queryMessageListByLimit(massId, messageId, limit, compAsc, listener);
    }

    /**
     * 分页加载当前会话的历史消息
     */
    public void queryMessageListEx(String messageId, int limit, final OnMessageQueryListListener listener) {
        // Before startSession sessionId is null, so the listener gets 1 with an empty list.
        queryMessageListByLimit(this.sessionId, messageId, limit, compAsc, listener);
    }

    /**
     * 上拉加载和下拉加载历史消息
     */
    public void queryMessageListByLimit(String conversationId, String messageId, int limit, Comparator comparator, final OnMessageQueryListListener listener) {
        // Serializes concurrent page loads; the recursive retry below re-enters this monitor on
        // the same thread, which Java locks allow.
        synchronized (TAG) {
            List <EMMessage> loadedItems = new ArrayList <>();
            EMLog.d(TAG, "conversationId" + conversationId);
            // A null listener or empty conversation id loads nothing; the empty result is reported
            // only when there is a listener to receive it.
            if (listener == null || TextUtils.isEmpty(conversationId)) {
                if (listener != null) {
                    listener.onResult(1, loadedItems, timedItems);
                }
            } else {
                List <EMMessage> preLoad;
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
                String startMsgId = messageId;
                // With no start id the page is anchored at the conversation's latest message, and
                // that message is appended to the page below.
                if (TextUtils.isEmpty(messageId)) {
                    if (conversation == null || conversation.getLastMessage() == null) {
                        listener.onResult(1, loadedItems, timedItems);
                        return;
                    }
                    startMsgId = conversation.getLastMessage().getMsgId();
                }
                preLoad = conversation.loadMoreMsgFromDB(startMsgId, limit);
                // 未指定起始消息时，把最后一条消息也加入结果
                if (TextUtils.isEmpty(messageId)) {
                    preLoad.add(conversation.getLastMessage());
                }
                if (preLoad != null && preLoad.size() > 0) {
                    // firstMessage is taken in load order, before the sort below, and may be
                    // replaced after sorting at the end of this method.
                    firstMessage = preLoad.get(0);
                    // Replaces lastMessage with the last loaded item, only when lastMessage
                    // already holds a message.
                    updateShowTimeItem(preLoad, true);
                    int limitSize = preLoad.size();
                    // 1 means a full page came back, so older messages may remain: with limit 20,
                    // 20 loaded gives 1 and 13 loaded gives 0; with no start id the appended
                    // latest message makes 20 into 21.
                    int resultLoadSize = preLoad.size() >= limit ? 1 : 0;
                    // onQuery removes nulls in place and returns the same list object, so
                    // finalLoadedItems and preLoad are one list and the sort below also orders
                    // what the listener receives.
                    List <EMMessage> finalLoadedItems = onQuery(preLoad);
                    if (finalLoadedItems.size() == 0) {
                        // This branch is reached only when every loaded item was null. It reloads
                        // from firstMessage, asking for the same count again, since limitSize minus
                        // zero is limitSize.
                        queryMessageListByLimit(conversationId, firstMessage.getMsgId(), limitSize - finalLoadedItems.size(), comparator, listener);
                        return;
                    } else {//返回最终的数据
                        EMLog.d(TAG, "r:" + finalLoadedItems.size());
                        // Sorting happens after null removal, so the comparator never receives a
                        // null message.
                        sortMessages(preLoad, comparator);
                        listener.onResult(1, finalLoadedItems, timedItems);
                        // True when nulls were dropped from a full page: with limit 20, 20 loaded
                        // and 2 null gives 18 below 20, and firstMessage becomes the first item
                        // after sorting, the oldest under compAsc.
                        if (finalLoadedItems.size() < limitSize && resultLoadSize != 0) {
                            firstMessage = preLoad.get(0);//获取到下拉刷新时最老的一条数据
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks backwards so removing an entry never shifts an index still to be visited; the list is
     * changed in place and must support removal.
     */
    private List <EMMessage> onQuery(List <EMMessage> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            EMMessage message = items.get(i);
            if (message == null) {
                items.remove(i);
            }
        }
        return items;
    }

    /**
     * Collections.sort is stable, so messages with equal timestamps keep their incoming order.
     */
    private void sortMessages(List <EMMessage> messages, Comparator comparator) {
        if (messages.size() == 0) {
            return;
        }
        // sort
        Collections.sort(messages, comparator);
    }

    /**
     * @param sessionId   会话ID
     * @param type        会话类型
     */
    public void startSession(Handler handler, String sessionId, String type) {
        // Clearing first keeps paging anchors and timed ids of the previous session from leaking
        // into this one; an offline client only shows a toast, and the session is still opened.
        clear();
        this.handler = handler;
        this.sessionId = sessionId;
        this.chatType = EaseCommonUtils.getChatType(type);
        if (!EMClient.getInstance().isConnected()) {
            Toast.makeText(PolyIMApplication.getContext(), "您的帐号暂未登录，请重新登陆", Toast.LENGTH_SHORT).show();
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sessionId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
    }

    /**
     * Resets the session id and paging state but keeps handler and chatType, which only
     * startSession replaces.
     */
    void clear() {
        sessionId = null;
        timedItems.clear();
        firstMessage = null;
        lastMessage = null;
        lastShowTimeItem = null;
    }

    void observerAttachProgress(boolean observer) {
    }

    /**
     * A refresh posted by sendMessageSelf less than 500 ms earlier reads sessionId when it runs,
     * finds it null and emits nothing.
     */
    public void stopSession() {
        clear();
    }

    /**
     * 通过重新查询刷新消息列表
     */
    private void refreshMessageList(String sessionId) {
        // Emits every message the conversation returns from getAllMessages as one
        // "observeReceiveMessage" event; nothing is emitted for an empty id or a missing
        // conversation.
        EMLog.w(TAG, "refreshMessageList" + sessionId);
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(sessionId);
        EMLog.w(TAG, "refreshMessageList" + conversation);
        if (conversation == null) {
            return;
        }
        if (conversation.getLastMessage() != null && conversation.getLastMessage().getType() == EMMessage.Type.TXT) {
            EMLog.w(TAG, "refreshMessageList" + ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
        }
        PolyReactCache.emit("observeReceiveMessage", PolyReactCache.createMessageList(conversation.getAllMessages()));
    }

    public void sendTipMessage(String tip, OnSendMessageListener listener) {
        // Defaults: saveToDB false and isOwnMessage true.
        sendTipMessage(tip, listener, false, true);
    }

    /**
     * 发送提醒消息
     *
     * @param tip          提醒内容
     * @param saveToDB     是否本地消息存储
     * @param isOwnMessage 是否为自己收到的提醒
     */
    public void sendTipMessage(String tip, OnSendMessageListener listener, boolean saveToDB, boolean isOwnMessage) {

    }

    public void onMsgSend(EMMessage message) {

    }

    public void sendTextMessage(String content, List <String> mentionAccIds, UserBean userInfo, String chatType, OnSendMessageListener listener) {
        // The recipient is the open session; the chat type set here is overwritten by
        // sendMessageSelf with the session's chatType, so that is the value actually sent.
        EMMessage textMessage = EMMessage.createTxtSendMessage(content, this.sessionId);
        if ("Chat".equals(chatType)) {
            textMessage.setChatType(EMMessage.ChatType.Chat);
        } else {
            textMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        sendMessageSelf(textMessage, userInfo, listener);
    }


    public void sendImageMessage(String filePath, String fileName, UserBean userInfo, String chatType, final OnSendMessageListener listener) {
        EMLog.d(TAG, "file:" + filePath);
        // Sent to the open session, with the same chat type override in sendMessageSelf as text
        // messages.
        EMMessage imageMessage = EMMessage.createImageSendMessage(filePath, false, sessionId);
        if ("Chat".equals(chatType)) {
            imageMessage.setChatType(EMMessage.ChatType.Chat);
        } else {
            imageMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        sendMessageSelf(imageMessage, userInfo, listener);
    }

    public void sendAudioMessage(String file, long length, UserBean userInfo, String chatType, final OnSendMessageListener listener) {
        EMLog.i(TAG, length + ";file:==" + file);
        // The cast binds before the division, so length is cut to int and then divided as
        // milliseconds into whole seconds: 65400 gives 65; values above Integer.MAX_VALUE wrap in
        // the cast.
        EMMessage voiceMessage = EMMessage.createVoiceSendMessage(file, (int) length / 1000, sessionId);
        if ("Chat".equals(chatType)) {
            voiceMessage.setChatType(EMMessage.ChatType.Chat);
        } else {
            voiceMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        sendMessageSelf(voiceMessage, userInfo, listener);
    }

    public void sendVideoMessage(String videoUri, String duration, int width, int height, String massId, final OnSendMessageListener listener) {
        // The path decoded from the URI serves as both the video file and its thumbnail; a
        // non-numeric duration throws NumberFormatException to the caller, and no sender
        // attributes are attached.
        String path = Uri.parse(videoUri).getPath();
        EMMessage videoMessage = EMMessage.createVideoSendMessage(path, path, Integer.parseInt(duration), sessionId);
        sendMessageSelf(videoMessage, null, listener);
    }

    public void sendLocationMessage(String latitudeStr, String longitudeStr, String address, final OnSendMessageListener listener) {
        /**
         * 纬度
         */
        double latitude = 39.971254;
        /**
         * 经度
         */
        double longitude = 116.33021;
        // Each coordinate is parsed on its own, and a string that fails to parse keeps its preset
        // value instead of stopping the send.
        try {
            latitude = Double.parseDouble(latitudeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            longitude = Double.parseDouble(longitudeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        EMMessage locationMessage = EMMessage.createLocationSendMessage(latitude, longitude, address, sessionId);
        sendMessageSelf(locationMessage, null, listener);
    }

    public void queryMessage(String msgId, OnMessageQueryListener listener) {

    }

    public void resendMessage(EMMessage message, UserBean userInfo) {
        // Putting the status back to CREATE lets the message go through the normal send path
        // again; no listener is attached to the resend.
        message.setStatus(EMMessage.Status.CREATE);
        sendMessageSelf(message, userInfo, null);
    }


    public void sendMassTextMessage(String content, UserBean userInfo, OnSendMessageListener listener) {
        // The recipient is userInfo.massId; an empty one returns after logging, without calling
        // the listener.
        EMLog.d(TAG, "mass-sessionId:" + userInfo.massId + ";content==" + content);
        if (TextUtils.isEmpty(userInfo.massId)) {
            return;
        }
        EMMessage textMessage = EMMessage.createTxtSendMessage(content, userInfo.massId);
        sendMassMessage(textMessage, userInfo, listener);
    }

    public void sendMassImageMessage(String filePath, String massId, UserBean userInfo, final OnSendMessageListener listener) {
        EMLog.d(TAG, "file:" + filePath);
        // The recipient comes from userInfo.massId, as for mass text messages, and an empty id
        // ends the call silently.
        if (TextUtils.isEmpty(userInfo.massId)) {
            return;
        }
        EMMessage imageMessage = EMMessage.createImageSendMessage(filePath, false, userInfo.massId);
        sendMassMessage(imageMessage, userInfo, listener);
    }

    public void sendMassAudioMessage(String file, long length, UserBean userInfo, final OnSendMessageListener listener) {
        EMLog.i(TAG, length + ";file:==" + file);
        if (TextUtils.isEmpty(userInfo.massId)) {
            return;
        }
        EMMessage voiceMessage = EMMessage.createVoiceSendMessage(file, (int) length / 1000, userInfo.massId);
        sendMassMessage(voiceMessage, userInfo, listener);
    }

    /**
     * 发送群发
     *
     * @param message 消息相关信息
     */
    public EMMessage sendMassMessage(EMMessage message, UserBean userInfo, OnSendMessageListener onSendMessageListener) {
        EMLog.w(TAG, "发送群发消息");
        // Mass messages are always sent as single chats to massId, with userId and userName
        // attributes but no userHead, unlike sendMessageSelf.
        message.setChatType(EMMessage.ChatType.Chat);
        message.setTo(userInfo.massId);
        message.setAttribute("userId", userInfo.userId);
        message.setAttribute("userName", userInfo.userName);
        if (userInfo.isShare) {
            message.setAttribute("type", "share");
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.w(TAG, "群发发送成功");
                // Success is reported with code 1, and the listener is called without a null
                // check. An error is reported with its code and no message.
                onSendMessageListener.onResult(1, message);
            }

            @Override
            public void onError(int code, String error) {
                EMLog.w(TAG, "群发发送失败" + error);
                onSendMessageListener.onResult(code, null);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        return message;
    }

    /**
     * The message is fetched before removal so the listener still receives it; no list refresh is
     * emitted, and nothing is reported when an id is empty or the conversation is missing.
     */
    public void deleteMassMessage(String msgId, String massId, OnMessageQueryListener listener) {
        EMLog.d(TAG, "deleteMassMessage:" + msgId);
        if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(massId)) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(massId);
            EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
            if (conversation == null)
                return;
            conversation.removeMessage(msgId);

            if (listener != null) {
                listener.onResult(1, message);
            }
        }
    }

    public void downloadAttachment(EMMessage item, boolean isThumb) {

    }

    /**
     * Lazily fetches the NIM message service once with double-checked locking on the class; later
     * calls return the stored instance.
     */
    public MsgService getMsgService() {
        if (msgService == null) {
            synchronized (PolySessionService.class) {
                if (msgService == null) {
                    msgService = NIMClient.getService(MsgService.class);
                }
            }
        }
        return msgService;
    }

    /**
     * 发送消息
     */
    public void sendMessageSelf(final EMMessage message, UserBean userObj, OnSendMessageListener onSendMessageListener) {
        // Stamps the session chat type and any sender attributes, sends or only saves the message,
        // schedules a list refresh, and refreshes again if sending fails.
        EMLog.d(TAG, "baseSendMessage，chatType：" + chatType + "userObj" + JSON.toJSONString(userObj));
        if (null == message) {
            return;
        }
        // Overrides any chat type the caller set, so messages always follow the chatType from
        // startSession.
        message.setChatType(this.chatType);
        if (userObj != null) {
            message.setAttribute("userHead", userObj.userHead);
            message.setAttribute("userId", userObj.userId);
            message.setAttribute("userName", userObj.userName);
        }
        EMLog.d(TAG, "sendMessageSelf:" + message);
        if (userObj != null && userObj.isShare) {
            message.setAttribute("type", "share");
        }
        // For isCust senders the message is stored locally through saveMessage instead of being
        // sent.
        if (userObj != null && userObj.isCust) {
            EMLog.w(TAG, "发送客户消息" + sessionId);
            EMClient.getInstance().chatManager().saveMessage(message);
        } else {
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        // With a handler the refresh runs 500 ms later on that handler's thread and reads
        // sessionId then; without one it runs at once on the calling thread.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    refreshMessageList(sessionId);
                }
            }, 500);
        } else {
            refreshMessageList(sessionId);
        }
        // Success is only logged, while an error re-emits the conversation so the JavaScript side
        // sees the message's new state.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                EMLog.d(TAG, "onRemoteOffline success");
            }

            @Override
            public void onError(int i, String s) {
                EMLog.d(TAG, "onRemoteOffline Error -->> " + s);
                refreshMessageList(sessionId);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void createGroup(boolean isPublic, String groupName, String desc, final Callback completion) {
        // Caps the group at 200 members and adds invitees without confirmation; isPublic picks
        // approval-required joining, otherwise open joining. Runs on the caller's thread and
        // starts with no invited members.
        EMGroupOptions option = new EMGroupOptions();
        option.maxUsers = 200;
        option.inviteNeedConfirm = false;
        if (isPublic) {
            option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
        } else {
            option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
        }
        try {
            EMGroup groupInfo = EMClient.getInstance().groupManager().createGroup(groupName, desc, new String[]{}, null, option);
            completion.invoke(200, groupInfo);
        } catch (HyphenateException e) {
            completion.invoke(-1, e.getDescription());
            Log.w(TAG, "createGroup: ", e);
        }
    }

    public void getJoinedGroups(final Callback complete) {
        // The server fetch runs on a new thread, so the callback is invoked from that thread, not
        // the caller's.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List <EMGroup> list = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    complete.invoke(200, list);
                } catch (HyphenateException e) {
                    complete.invoke(-1, e.getDescription());
                    Log.w(TAG, "getJoinedGroups: ", e);
                }
            }
        });
        t.start();
    }

    public void applyJoinPublicGroup(String groupId, String message, boolean isPublic, String s, final Callback complete) {
        // Runs on a new thread and checks the group exists first; isPublic sends a join request
        // carrying message, otherwise the user joins directly, and the callback gets the group
        // fetched before joining.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    if (group != null) {
                        if (isPublic) {
                            EMClient.getInstance().groupManager().applyJoinToGroup(groupId, message);
                        } else {
                            EMClient.getInstance().groupManager().joinGroup(groupId);
                        }
                        complete.invoke(200, group);
                    } else {
                        complete.invoke(-1, "未找到该群组");
                    }

                } catch (HyphenateException e) {
                    complete.invoke(-1, e.getDescription());
                }
            }
        });
        t.start();
    }

    public void getGroupDetail(String groupId, final Callback callback) {
        try {
            // Runs synchronously on the caller's thread; any SDK exception becomes -1 with its
            // description.
            EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId, true);
            callback.invoke(200, group);
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());

        }
    }

    public void acceptJoinApplication(String groupId, String msgId, String applicant, final Callback callback) {
        try {
            // The callback echoes msgId so the JavaScript side can match the result to the
            // application message it answered.
            EMClient.getInstance().groupManager().acceptApplication(applicant, groupId);
            callback.invoke(200, msgId);
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());

        }
    }

    public void declineJoinApplication(String groupId, String msgId, String applicant, String reason, final Callback callback) {
        try {
            // Like acceptJoinApplication, but passes reason to the applicant and echoes msgId.
            EMClient.getInstance().groupManager().declineApplication(applicant, groupId, reason);
            callback.invoke(200, msgId);
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());

        }
    }

    public void leaveGroup(String groupId, final Callback callback) {
        try {
            // The callback echoes groupId on success.
            EMClient.getInstance().groupManager().leaveGroup(groupId);
            callback.invoke(200, groupId);
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());

        }
    }

    public void destroyGroup(String groupId, final Callback callback) {
        try {
            // The callback echoes groupId on success.
            EMClient.getInstance().groupManager().destroyGroup(groupId);
            callback.invoke(200, groupId);
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());

        }
    }

    public void changeGroupSubject(String groupId, String subject, final Callback callback) {
        try {
            EMGroupManager groupManager = EMClient.getInstance().groupManager();
            // The group is fetched before the rename and that object is what the callback
            // receives; an unknown group gives -1 without calling changeGroupName.
            EMGroup groupInfo = groupManager.getGroupFromServer(groupId);
            if (groupInfo != null) {
                groupManager.changeGroupName(groupId, subject);
                callback.invoke(200, groupInfo);
            } else {
                callback.invoke(-1, "未找到该群组");
            }

        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());
        }
    }

    public void getGroupMemberList(String groupId, final Callback callback) {
        try {
            // Fetches only the first page, up to 200 member ids, starting from an empty cursor;
            // later pages are not requested.
            EMCursorResult <String> users = EMClient.getInstance().groupManager().fetchGroupMembers(groupId, "", 200);
            callback.invoke(200, users.getData());
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());
        }
    }

    public void blockGroupMessage(String groupId, final Callback callback) {
        try {
            EMGroupManager groupManager = EMClient.getInstance().groupManager();
            // Confirms the group exists on the server before blocking its messages, reporting -1
            // otherwise.
            EMGroup groupInfo = groupManager.getGroupFromServer(groupId);
            if (groupInfo != null) {
                groupManager.blockGroupMessage(groupId);
                callback.invoke(200, groupInfo);
            } else {
                callback.invoke(-1, "未找到该群组");
            }
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());
        }
    }

    public void unblockGroupMessage(String groupId, final Callback callback) {
        try {
            EMGroupManager groupManager = EMClient.getInstance().groupManager();
            // Same existence check as blockGroupMessage, then unblocks.
            EMGroup groupInfo = groupManager.getGroupFromServer(groupId);
            if (groupInfo != null) {
                groupManager.unblockGroupMessage(groupId);
                callback.invoke(200, groupInfo);
            } else {
                callback.invoke(-1, "未找到该群组");
            }
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());
        }
    }

    public void getApplyJoinMember(String groupId, final Callback callback) {
        callback.invoke(200, "");
    }

    public void removeMembers(String userId, String groupId, final Callback callback) {
        try {
            // The parameters arrive as userId then groupId but removeUserFromGroup takes groupId
            // first, so the order is swapped here on purpose to match it.
            EMClient.getInstance().groupManager().removeUserFromGroup(groupId, userId);
            callback.invoke(200, "移除成功");
        } catch (HyphenateException e) {
            callback.invoke(-1, e.getDescription());
        }
    }
}
