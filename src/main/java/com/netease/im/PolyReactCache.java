/*
 * Converts chat SDK conversations, messages and groups into React Native bridge maps and arrays,
 * and sends them to JavaScript as named device events. setReactContext must run first, because
 * emit reads the one static ReactContext on every call. createRecentList turns conversations into
 * a recents payload with a summed unread count. createMessageList passes each message to
 * createMessage, which uses getMessageType, getMessageStatus, getMessageIsOutGoing and
 * boolean2String for its common fields. The group helpers flatten group fields into maps.
 */
package com.netease.im;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;
import com.netease.im.polyUtils.EaseCommonUtils;
import com.netease.im.polylogin.PolyLoginService;
import com.netease.im.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and helpers; the single ReactContext field is shared by emit and by
 * every caller of getReactContext.
 */
public class PolyReactCache {
    static final String TAG = "PolyReactCache";
    /**
     * Written by setReactContext and read on each emit; until it is set, emit's call throws a
     * NullPointerException that the catch block swallows and prints.
     */
    private static ReactContext reactContext;

    public static void setReactContext(ReactContext rc) {
        reactContext = rc;
    }

    public static ReactContext getReactContext() {
        return reactContext;
    }

    // 事件类型
    public static final String SessionTypeChat = "Chat";            // 个人消息
    public static final String SessionTypeGroupChat = "GroupChat";   // 组消息 - 包含群 系统消息 等等
    /**
     * Event names used as the eventName argument of emit; the JavaScript side must listen on
     * exactly these strings.
     */
    public static final String observeOnlineStatus = "observeOnlineStatus";
    public static final String observeAccountNotice = "observeAccountNotice";
    public static final String observeReceiveMessage = "observeReceiveMessage";
    public static final String observeAttachmentProgress = "observeAttachmentProgress";
    public static final String observeRecentContact = "observeRecentContact";
    public static final String observeUnreadCountChange = "observeUnreadCountChange";
    public static final String observeMsgStatus = "observeMsgStatus";
    public static final String observeLaunchPushEvent = "observeLaunchPushEvent";
    public static final String observeTeam = "observeTeam";
    public static final String observeUserLeaveGroup = "observeUserLeaveGroup";
    public static final String observeBlackList = "observeBlackList";
    public static final String observeFriend = "observeFriend";
    public static final String observeBackgroundPushEvent = "observeBackgroundPushEvent";
    public static final String observeAudioRecord = "observeAudioRecord";
    public static final String observeDeleteMessage = "observeDeleteMessage";
    public static final String observeOnKick = "observeOnKick";
    public static final String observeReceiveSystemMsg = "observeReceiveSystemMsg";


    /**
     * Sends param through RCTDeviceEventEmitter, so param should be a bridge type such as the
     * WritableMap or WritableArray built below. Any exception, including one from a missing
     * context, is only printed, so callers never learn that delivery failed.
     */
    public static void emit(String eventName, Object param)
    {
        try {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, param);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns {recents: [...], unreadCount: "N"} in list order, and flag is never read.
     * Conversations with no loaded messages are skipped before their unread count is added. For
     * example, conversations with 2, 4 and 5 unread, where the second holds no messages, give two
     * entries and unreadCount "7".
     */
    public static Object createRecentList(List<EMConversation> recents,int flag)
    {
        // The size is logged null-safely because a null list is allowed and produces an empty
        // result.
        Log.w(TAG, "createRecentList -- size:" + (recents == null ? 0 : recents.size()));
        WritableMap writableMap = Arguments.createMap();
        WritableArray writableArray = Arguments.createArray();

        int unreadCount = 0;
        // A null or empty list leaves recents as an empty array and unreadCount as "0".
        if(recents != null && recents.size() > 0) {
            // 内容构建
            for (int i = 0; i < recents.size(); i++)
            {
                EMConversation conversation = recents.get(i);
                WritableMap contact = Arguments.createMap();

                // 会话ID
                String id = conversation.conversationId();
                // 如果没有消息就不会显示
                if(conversation.getAllMessages().size() == 0)continue;
                // 1 未读
                unreadCount += conversation.getUnreadMsgCount();
                // contactId is the SDK conversation id, which the JavaScript side uses to reopen
                // the conversation.
                contact.putString("contactId", id);
                // Per-conversation unread is sent as a string, matching the string total written
                // at the end.
                contact.putString("unreadCount",String.valueOf(conversation.getUnreadMsgCount()));

                // 2 类型构建
                EMConversation.EMConversationType sessionType = conversation.getType();
                // teamType carries the enum constant's name, while sessionType below carries its
                // ordinal position as a string.
                contact.putString("teamType",conversation.getType().toString());

                // These defaults stay empty for group, chat room and discussion group
                // conversations, because their cases do nothing.
                String name = "";
                String imageUrl = "";
                String senderId = "";
                String type = "";
                switch (sessionType)
                {
                    case Chat:
                    {
                        // The newest message from either side supplies the first name and sender.
                        // The newest message from the other party then overrides them, so the
                        // peer's profile attributes win over the user's own.
                        EMMessage lastMessage = conversation.getLastMessage();
                        EMMessage message = conversation.getLatestMessageFromOthers();
                        if(lastMessage != null)
                        {
                            name = lastMessage.getUserName();
                            senderId = lastMessage.getStringAttribute("userId","");
                        }
                        if(message != null)
                        {
                            // userName falls back to the name already taken from the last message
                            // when the attribute is absent.
                            name = message.getStringAttribute("userName",name);
                            imageUrl = message.getStringAttribute("userHead","");
                            senderId = message.getStringAttribute("userId","");
                            type = message.getStringAttribute("type","");
                        }
                        break;
                    }
                    case GroupChat:{break;}
                    case ChatRoom:{break;}
                    case DiscussionGroup:{break;}
                }

                contact.putString("name",name);
                contact.putString("imagePath",imageUrl);
                contact.putString("sessionType",""+sessionType.ordinal());

                // The last message, whoever sent it, supplies the ext fields, message type,
                // status, time and digest for the entry.
                EMMessage lastMessage = conversation.getLastMessage();
                WritableMap polyExtend = Arguments.createMap();
                polyExtend.putString("userId",senderId);
                polyExtend.putString("type",type);
                // Each ext lookup below is cast to String without a default, so a missing key is
                // passed to putString as null.
                Map<String,Object> maps = lastMessage.ext();
                polyExtend.putString("title",(String)maps.get("title"));
                polyExtend.putString("content",(String)maps.get("content"));
                polyExtend.putString("imgUrl",(String)maps.get("imgUrl"));
                polyExtend.putString("url",(String)maps.get("url"));
                polyExtend.putString("sendType",(String)maps.get("sendType"));
                polyExtend.putString("skipType",(String)maps.get("skipType"));
                polyExtend.putString("skipId",(String)maps.get("skipId"));
                polyExtend.putString("rightImgUrl",(String)maps.get("rightImgUrl"));
                contact.putMap("polyExtend",polyExtend);


                contact.putString("msgType",lastMessage.getType().toString());

                contact.putString("msgStatus",lastMessage.status().toString());
                contact.putString("messageId",lastMessage.getMsgId());
                // time is a display string from TimeUtil, while timeString is whole seconds. A
                // msgTime of 1700000000123 ms gives "1700000000" because integer division
                // truncates.
                contact.putString("time", TimeUtil.getTimeShowString(lastMessage.getMsgTime(),true));
                contact.putString("timeString", String.valueOf(lastMessage.getMsgTime() / 1000));

                contact.putString("fromAccount",lastMessage.getFrom());

                // The summary text comes from EaseCommonUtils using the application context, not
                // the React context.
                contact.putString("content", EaseCommonUtils.getMessageDigest(lastMessage, PolyIMApplication.getContext()));
                // This status only reflects the last message's unread flag; it does not use the
                // fuller mapping in getMessageStatus.
                contact.putString("status", lastMessage.isUnread() ? "receive_unread" : "receive_read");

                writableArray.pushMap(contact);
            }

            EMLog.w(TAG, "createRecentList result array --" + writableArray);
        }

        // The result has the same shape whether or not any conversation was added.
        writableMap.putArray("recents",writableArray);
        writableMap.putString("unreadCount",Integer.toString(unreadCount));
        return writableMap;
    }

    /**
     * Returns a new empty map, whatever accid is.
     */
    public static Object createUserInfo(String accid)
    {
        WritableMap user = Arguments.createMap();
        return user;
    }

    /**
     * Returns a new empty array; msgs is not read.
     */
    public static Object createSystemMsg(List<SystemMessage> msgs)
    {
        WritableArray array = Arguments.createArray();
        return array;
    }
    /**
     * Returns the empty string from an untouched builder.
     */
    private static String getVerifyNotificationText(SystemMessage message) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }


    /**
     * Returns true only when timeSet is non-null and contains the message's UUID; a null set means
     * no time label is shown.
     */
    private static boolean needShowTime(Set<String> timeSet, IMMessage msg) {
        if (timeSet == null) {
            return false;
        }
        if (timeSet.contains(msg.getUuid())) {
            return true;
        }

        return false;
    }
    /**
     * Converts messages in list order and skips null entries. A null list gives an empty array,
     * never null.
     */
    public static Object createMessageList(List<EMMessage> messageList)
    {
        WritableArray writableArray = Arguments.createArray();
        if(messageList != null)
        {
            int size = messageList.size();
            for (int i = 0; i < size; i++)
            {
                EMMessage msg = messageList.get(i);
                if(msg != null) {
                    WritableMap map = createMessage(msg);
                    if (map != null) writableArray.pushMap(map);
                }
            }
        }
        EMLog.i(TAG,"createMessageList -- messageList -- writableArray :" + writableArray);
        return writableArray;
    }

    /**
     * Always reports isSuccess true; it carries no result from any operation.
     */
    public static Object createMassResponse()
    {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("isSuccess",true);
        return writableMap;
    }
    /**
     * Returns false for null and otherwise the message's remote read flag, whichever branch is
     * taken.
     */
    private static boolean receiveReceiptCheck(IMMessage msg) {
        if (msg == null) {
            return false;
        }

        if (msg.getSessionType() == SessionTypeEnum.P2P
                && msg.getDirect() == MsgDirectionEnum.Out
                && msg.getMsgType() != MsgTypeEnum.tip
                && msg.getMsgType() != MsgTypeEnum.notification) {
            return msg.isRemoteRead();
        }

        return msg.isRemoteRead();
    }
    /**
     * Returns true for the logged-in account itself or for any name of exactly five digits, such
     * as "12345". Names like "1234a" or "123456" return false, and so does null.
     */
    static boolean hasFilterFriend(String friendName) {
        if(friendName != null)
        {
            if(friendName.equals(PolyLoginService.getInstance().getAccount()))return true;
            if (friendName.length() == 5 && pattern.matcher(friendName).matches())return true;
        }
        return false;
    }
    /**
     * hasFilterFriend calls matches(), which requires the whole string to be five digits and not
     * just contain them.
     */
    static Pattern pattern = Pattern.compile("\\d{5}");


    /**
     * Converts true to "1" and false to "0", because the payload carries flags as strings.
     */
    static String boolean2String(boolean flag)
    {
        return Integer.toString(flag?1:0);
    }
    /**
     * A TXT message becomes "url" only when its ext type equals "share", and "text" otherwise. A
     * null type gives "text" because equals is called on the literal. Any type without a case
     * keeps "custom".
     */
    static String getMessageType(EMMessage message)
    {
        String result = "custom";
        switch (message.getType())
        {
            case TXT:{
                String type = (String)message.ext().get("type");
                result = "share".equals(type) ? "url":"text";
                break;
            }
            case IMAGE:{
                result = "image";
                break;
            }
            case VOICE:{
                result = "voice";
                break;
            }
            case VIDEO:{
                result = "video";
                break;
            }
            case LOCATION:{
                result = "location";
                break;
            }
            case FILE:{
                result = "file";
                break;
            }
        }
        return result;
    }
    /**
     * The order of checks matters. CREATE, INPROGRESS and FAIL win first, then a sent message is
     * "send_succed". For a received one, VOICE uses the listened flag and TXT uses the unread flag,
     * and every other message type falls through to "send_succed".
     */
    static String getMessageStatus(EMMessage message)
    {
        // The empty initial value is never returned, because the final else covers every case left
        // after the earlier branches.
        String result = "";
        if(message.status() == EMMessage.Status.CREATE)
        {
            result = "send_draft";
        }else if(message.status() == EMMessage.Status.INPROGRESS)
        {
            result = "send_going";
        }
        else if(message.status() == EMMessage.Status.FAIL)
        {
            result = "send_failed";
        }else if(message.direct() == EMMessage.Direct.SEND)
        {
            result = "send_succed";
        }else if((message.getType() == EMMessage.Type.VOICE && message.isListened())
                ||(message.getType() == EMMessage.Type.TXT && !message.isUnread()))
        {
            result = "receive_read";
        }else if((message.getType() == EMMessage.Type.VOICE && !message.isListened())
        ||(message.getType() == EMMessage.Type.TXT && message.isUnread()))
        {
            // For example, a received VOICE message with status SUCCESS whose listened flag is
            // false ends up here.
            result = "receive_unread";
        }
        else {
            // For example, a received IMAGE message with status SUCCESS reaches this branch and
            // gets the sender-style label.
            result = "send_succed";
        }
        return result;
    }
    /**
     * SEND maps to 1 and RECEIVE maps to 0, and that value is written to "isOutgoing". Any other
     * direction keeps the initial 0.
     */
    static int getMessageIsOutGoing(EMMessage message)
    {
        int outgoing = 0;
        switch (message.direct())
        {
            case SEND :{outgoing = 1; break;}
            case RECEIVE:{outgoing = 0; break;}
            default:
                break;
        }
        return  outgoing;
    }
    /**
     * Builds one message payload from several parts: common fields, a fromUser map, a polyExtend
     * map of ext values, and at most one extend map chosen by body type. text stays empty for
     * every non-TXT message. Each body cast sits behind its own getType check, so the cast matches
     * the body class the type implies.
     */
    public static WritableMap createMessage(EMMessage message) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("msgId", message.getMsgId());
        writableMap.putString("msgType",getMessageType(message));
        // Milliseconds become whole seconds, so 1700000000999 gives "1700000000".
        writableMap.putString("timeString", Long.toString(message.getMsgTime()/1000));
        // The session id is the peer of a received one-to-one message, else the recipient field.
        writableMap.putString("sessionId", (message.direct() == EMMessage.Direct.RECEIVE && message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo()));
        // Unlike createRecentList, sessionType here is the chat type's enum name rather than an
        // ordinal.
        writableMap.putString("sessionType", message.getChatType().toString());
        // isOutgoing is "1" for sent messages and "0" otherwise, written as a string.
        writableMap.putString("isOutgoing",Integer.toString(getMessageIsOutGoing(message)));
        writableMap.putString("status", getMessageStatus(message));
        // attachStatus is always sent as an empty string, so the key is present for every message
        // type.
        writableMap.putString("attachStatus","");

        // 对方已读
        writableMap.putString("isRemoteRead",boolean2String(message.isAcked()));


        // Sender
        WritableMap writableMapFromUser = Arguments.createMap();
        // _id is always the raw from account, while name falls back to that same account when the
        // userName attribute is missing.
        String fromAccount = message.getFrom();
        String fromUserName = message.getStringAttribute("userName",message.getFrom());
        String fromUserIcon = message.getStringAttribute("userHead","");
        // These attributes default to "", so the matching polyExtend keys are never null.
        String fromUserId = message.getStringAttribute("userId","");
        String type = message.getStringAttribute("type","");
        String cust = message.getStringAttribute("cust","");
        String trackInfo = message.getStringAttribute("trackInfo","");
        String notifyInfo = message.getStringAttribute("notifyInfo","");
        writableMapFromUser.putString("name",fromUserName);
        writableMapFromUser.putString("_id",fromAccount);
        writableMapFromUser.putString("avatar",fromUserIcon);
        writableMap.putMap("fromUser",writableMapFromUser);

        WritableMap polyExtend = Arguments.createMap();
        polyExtend.putString("userId",fromUserId);

        polyExtend.putString("cust",cust);
        polyExtend.putString("trackInfo",trackInfo);
        polyExtend.putString("notifyInfo",notifyInfo);


        // These ext lookups have no default, so an absent key becomes null. Each value must be a
        // String or absent for the cast to succeed.
        Map<String,Object> maps = message.ext();
        polyExtend.putString("title",(String)maps.get("title"));

        polyExtend.putString("content",(String)maps.get("content"));
        polyExtend.putString("imgUrl",(String)maps.get("imgUrl"));
        polyExtend.putString("url",(String)maps.get("url"));
        polyExtend.putString("sendType",(String)maps.get("sendType"));
        polyExtend.putString("skipType",(String)maps.get("skipType"));
        polyExtend.putString("skipId",(String)maps.get("skipId"));
        polyExtend.putString("rightImgUrl",(String)maps.get("rightImgUrl"));

        // type is read again from ext without a default, so here it can be null where the
        // attribute read above gave "".
        polyExtend.putString("type",(String)maps.get("type"));
        polyExtend.putString("userType",(String)maps.get("userType"));

        writableMap.putMap("polyExtend",polyExtend);


        // message extend 处理
        if (message.getType() == EMMessage.Type.IMAGE) {
            // Image details go under the shared "extend" key. The message has a single type, so at
            // most one of these blocks writes that key.
            WritableMap extendMap = Arguments.createMap();


            EMImageMessageBody imageMessageBody = (EMImageMessageBody) message.getBody();
            if(message.direct() == EMMessage.Direct.SEND)
            {
                extendMap.putString("thumbPath", imageMessageBody.thumbnailLocalPath());
            }else {
                extendMap.putString("thumbPath", imageMessageBody.thumbnailLocalPath());
            }
            // path is the local file and url is the remote copy; either may be unavailable
            // depending on download or upload state.
            extendMap.putString("path", imageMessageBody.getLocalUrl());
            extendMap.putString("url", imageMessageBody.getRemoteUrl());
            extendMap.putString("displayName",imageMessageBody.getFileName());
            // Dimensions are sent as strings, like every other numeric field in this payload.
            extendMap.putString("imageHeight",Integer.toString(imageMessageBody.getHeight()));
            extendMap.putString("imageWidth",Integer.toString(imageMessageBody.getWidth()));

            // MESSAGE_EXTEND is a static constant declared lower in the class, so it is already
            // set when this method runs.
            writableMap.putMap(MESSAGE_EXTEND,extendMap);
        }

        if (message.getType() == EMMessage.Type.VOICE) {
            WritableMap extendMap = Arguments.createMap();

            EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
            EMLog.i(TAG, " createMessage -- 语音消息长度：" + Integer.toString(voiceMessageBody.getLength()));
            extendMap.putString("path", voiceMessageBody.getLocalUrl());
            // Voice messages have no thumbnail, so thumbPath repeats the local audio path.
            extendMap.putString("thumbPath", voiceMessageBody.getLocalUrl());
            extendMap.putString("url", voiceMessageBody.getRemoteUrl());
            // The body length is sent as duration in string form.
            extendMap.putString("duration", Integer.toString(voiceMessageBody.getLength()));
            writableMap.putMap(MESSAGE_EXTEND,extendMap);
        }

        if (message.getType() == EMMessage.Type.VIDEO) {
            WritableMap extendMap = Arguments.createMap();

            EMVideoMessageBody videoMessageBody = (EMVideoMessageBody) message.getBody();
            extendMap.putString("url", videoMessageBody.getRemoteUrl());
            extendMap.putString("path", videoMessageBody.getLocalUrl());
            // For video, thumbPath holds the thumbnail URL returned by the body, not a local
            // thumbnail path.
            extendMap.putString("thumbPath", videoMessageBody.getThumbnailUrl());
            extendMap.putString("displayName", videoMessageBody.getFileName());

            // 实际上没有宽高
            extendMap.putString("imageHeight", "300");
            extendMap.putString("imageWidth", "300");

            extendMap.putString("duration", Integer.toString(videoMessageBody.getDuration()));
            // size is the video file length as a decimal string of the long value.
            extendMap.putString("size", Long.toString(videoMessageBody.getVideoFileLength()));
            writableMap.putMap(MESSAGE_EXTEND,extendMap);
        }
        if(message.getType() == EMMessage.Type.LOCATION) {
            WritableMap extendMap = Arguments.createMap();
            EMLocationMessageBody locationBody = (EMLocationMessageBody)message.getBody();
            extendMap.putString("latitude",Double.toString(locationBody.getLatitude()));
            extendMap.putString("longitude", Double.toString(locationBody.getLongitude()));
            // The address is sent under title, which is the key the location extend map uses for
            // display text.
            extendMap.putString("title",locationBody.getAddress());
            writableMap.putMap(MESSAGE_EXTEND,extendMap);
        }

        // The empty default is what every non-TXT message sends as text.
        String text = "";
        if (message.getType() == EMMessage.Type.TXT)
        {
            EMTextMessageBody textMessageBody = (EMTextMessageBody) message.getBody();
            Map<String,Object> ext = message.ext();
            // The ext type may be null; the check below compares against the literal, so that case
            // is simply not a share.
            String sysMsgMapType = (String)ext.get("type");
            text = textMessageBody.getMessage();
            EMLog.w(TAG,"createMessage -- sysMsgMapType -- "+ sysMsgMapType+" -- text:"+text);

            // For share messages the body text must be a JSON object, and each of the six keys
            // falls back to "". For example, {"title":"A","id":7} gives title "A", id "7"
            // (getString converts the number) and empty strings for the others.
            if("share".equals(sysMsgMapType)) {
                WritableMap extendMap = Arguments.createMap();
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    extendMap.putString("title",jsonObject.has("title") ? jsonObject.getString("title"):"");
                    extendMap.putString("describe",jsonObject.has("describe") ? jsonObject.getString("describe"):"");
                    extendMap.putString("image",jsonObject.has("image") ? jsonObject.getString("image"):"");
                    extendMap.putString("id",jsonObject.has("id") ? jsonObject.getString("id"):"");
                    extendMap.putString("linkUrl",jsonObject.has("linkUrl") ? jsonObject.getString("linkUrl"):"");
                    extendMap.putString("shareType",jsonObject.has("shareType") ? ""+jsonObject.getString("shareType"):"");
                    writableMap.putMap(MESSAGE_EXTEND,extendMap);
                } catch (JSONException e) {
                    // When parsing fails, no extend map is written, but the raw body text is still
                    // returned as text.
                    Log.w(TAG,"createMessage -- JSONException -- ", e);
                }
            }
        }
        writableMap.putString("text",text);
        return writableMap;
    }

    /**
     * The type argument is stored as status, while the type key is fixed to "play". totalTime is
     * written to playEnd as a decimal string.
     */
    public static Object  createAudioPlay(String type,long totalTime)
    {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("type","play");
        writableMap.putString("status",type);

        writableMap.putString("playEnd", Long.toString(totalTime));
        return writableMap;
    }
    /**
     * Returns a new empty map; type and totalTime are not read.
     */
    public static Object  createAudioRecord(int type,long totalTime)
    {
        WritableMap writableMap = Arguments.createMap();

        return writableMap;
    }
    /**
     * This key holds the type-specific details built in createMessage.
     */
    static final String MESSAGE_EXTEND = "extend";
    /**
     * Returns a new empty map; progress is not read.
     */
    public static Object createAttachmentProgress(AttachmentProgress progress)
    {
        WritableMap writableMap = Arguments.createMap();

        return writableMap;
    }
    /**
     * Returns only id, subject and description, for list views that do not need member data.
     */
    public static WritableMap parseBaseGroupMap(EMGroup group)
    {
        WritableMap map = Arguments.createMap();
        map.putString("groupId",group.getGroupId());
        map.putString("subject",group.groupSubject());
        map.putString("description",group.getDescription());
        return map;
    }
    /**
     * Repeats the base fields and adds announcement, owner, the member-related lists, flags and
     * occupant data. Each list is converted with Arguments.fromList.
     */
    public static WritableMap parseDetailGroupMap(EMGroup group)
    {
        WritableMap map = Arguments.createMap();
        map.putString("groupId",group.getGroupId());
        map.putString("subject",group.groupSubject());
        map.putString("description",group.getDescription());
        // 公告 创建者 管理员 群成员 黑名单 禁言 共享文件列表
        map.putString("announcement",group.getAnnouncement());
        map.putString("owner",group.getOwner());
        map.putArray("adminList",Arguments.fromList(group.getAdminList()));
        map.putArray("memberList",Arguments.fromList(group.getMembers()));
        map.putArray("blacklist",Arguments.fromList(group.getBlackList()));
        map.putArray("muteList",Arguments.fromList(group.getMuteList()));
        map.putArray("sharedFileList",Arguments.fromList(group.getShareFileList()));

        // im sdk没有发现
        map.putBoolean("isPushNotificationEnabled",true);
        // isPublic and isBlocked are read straight from the group object, unlike the fixed
        // push-notification flag above.
        map.putBoolean("isPublic",group.isPublic());
        map.putBoolean("isBlocked",group.isMsgBlocked());
        // 当前用户是群主时为 2
        map.putInt("permissionType",EMClient.getInstance().getCurrentUser().equals(group.getOwner()) ? 2 : 0);
        // 群主 + 管理员 + 成员
        List<String> members = new ArrayList<>();
        // Owner, admins and members are joined without removing duplicates, so occupantsCount is 1
        // plus the two list sizes. For example, one owner, two admins and five members give 8.
        members.add(group.getOwner());
        members.addAll(group.getAdminList());
        members.addAll(group.getMembers());

        map.putArray("occupants",Arguments.fromList(members));
        map.putInt("occupantsCount",members.size());
        // setting is 2 for member-only groups and 3 for all others.
        map.putInt("setting",group.isMemberOnly() ? 2 :3);
        return map;
    }
    /**
     * Returns the empty string; account and teamId are not read.
     */
    private static String getTeamUserDisplayName(String account, String teamId) {
        return "";
    }

}
