// Stand-in for the Hyphenate chat SDK's EMMessage: a chat message (sender, recipient, body, attributes, status).
// To send as another account (the other side of a chat), set its sender with setFrom before sendMessage.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE }

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    String msgId = Long.toString(IDS.incrementAndGet());
    long msgTime = System.currentTimeMillis();
    String from;
    String to;
    ChatType chatType = ChatType.Chat;
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    final Type type;
    final EMMessageBody body;
    Map<String, Object> ext = new HashMap<>();
    boolean unread;
    boolean listened;
    boolean acked;
    EMCallBack callback;

    EMMessage(Type type, EMMessageBody body, String to) {
        this.type = type;
        this.body = body;
        this.to = to;
        this.from = EMClient.getInstance().currentUser;
    }

    /** The copy a recipient gets: same id, time, body and attributes, direction RECEIVE, unread. */
    EMMessage receivedCopy() {
        EMMessage m = new EMMessage(type, body, to);
        m.msgId = msgId;
        m.msgTime = msgTime;
        m.from = from;
        m.chatType = chatType;
        m.direct = Direct.RECEIVE;
        m.status = Status.SUCCESS;
        m.ext = new HashMap<>(ext);
        m.unread = true;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * The sendOriginalImage argument is ignored and a missing file is not checked in this stub;
     * the Hyphenate SDK compresses a large image when it is false and returns null when the file
     * does not exist.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(imagePath)), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return new EMMessage(Type.VOICE, new EMVoiceMessageBody(new File(filePath), timeLength), to);
    }

    public static EMMessage createVideoSendMessage(String videoFilePath, String thumbPath, int timeLength, String to) {
        return new EMMessage(Type.VIDEO, new EMVideoMessageBody(videoFilePath, thumbPath, timeLength), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String to) {
        return new EMMessage(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), to);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    /** The sender; a message whose sender is another account is sent as that account. */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public synchronized Status status() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public boolean isAcked() {
        return acked;
    }

    public synchronized void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void setAttribute(String key, String value) {
        ext.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        ext.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object v = ext.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object v = ext.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", type:" + type + ", status:" + status + ", id:" + msgId + "}";
    }
}
