/*
 * Bridges JavaScript calls from React Native to the chat client: each @ReactMethod turns JS
 * arguments into Java values and passes them to a singleton service (PolySessionService,
 * PolyLoginService, the audio record and play services, PolyRecentContactObserver) or to the
 * EMClient contact manager. Results come back as return values, listener callbacks or Callback
 * varargs, and are mapped onto the JS Promise, usually resolving "200" or a PolyReactCache-built
 * value and rejecting with a code string. A Handler on the main looper is shared by every toast,
 * window-flag change, session start and audio-play call. Host lifecycle events update the static
 * status field and the recent-contact observer's app state.
 */
package com.netease.im;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.netease.im.polyUtils.EaseCommonUtils;
import com.netease.im.polydomain.UserBean;
import com.netease.im.polylogin.PolyLoginInfo;
import com.netease.im.polylogin.PolyLoginService;
import com.netease.im.polylogin.PolyRecentContactObserver;
import com.netease.im.polysession.PolyAudioMessageService;
import com.netease.im.polysession.PolyAudioPlayService;
import com.netease.im.polysession.PolySessionService;
import com.netease.im.uikit.common.util.sys.NetworkUtil;
import com.netease.im.uikit.permission.MPermission;
import com.netease.im.uikit.permission.annotation.OnMPermissionDenied;
import com.netease.im.uikit.permission.annotation.OnMPermissionGranted;
import com.netease.im.uikit.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.SystemMessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * React Native native module that also receives host lifecycle and activity events, because the
 * constructor registers this instance for both with the React context.
 */
public class RNPolysoftImModule extends ReactContextBaseJavaModule implements LifecycleEventListener,ActivityEventListener {
  /**
   * getName returns this value, so JavaScript looks the module up as "RNNeteaseIm". TAG reuses the
   * same text for log output.
   */
  private static final String NAME = "RNNeteaseIm";

  public static Intent launch;

  private final ReactApplicationContext reactContext;

  private static final String TAG = "RNNeteaseIm";

  /**
   * Shared app-state flag that only the lifecycle callbacks below write. Resume sets it to "".
   * Pause sets it to "onHostPause" only while it is empty. Because it is public and static, any
   * class can read it without holding this module.
   */
  public static  String status="";

  private Handler handler;

  /**
   * Taken once from the singleton when the module is built. Session, send, query and delete calls
   * go through this field, while the group methods further down fetch the singleton again with
   * getInstance().
   */
  PolySessionService polySessionService =PolySessionService.getInstance();
  private PolyAudioMessageService polyAudioMessageService;
  private PolyAudioPlayService polyAudioPlayService;

  /**
   * The constructor registers this instance for activity and lifecycle events before anything
   * else. It then hands the context to PolyReactCache, whose builders produce the maps and arrays
   * that promises are resolved with, and finally caches the two audio singletons.
   */
  public RNPolysoftImModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    handler = new Handler(Looper.getMainLooper());
    reactContext.addActivityEventListener(this);
    reactContext.addLifecycleEventListener(this);
    PolyReactCache.setReactContext(reactContext);
    polyAudioMessageService = PolyAudioMessageService.getInstance();
    polyAudioPlayService=PolyAudioPlayService.getInstance();
  }

  @Override
  public void initialize() {

    Log.w(TAG,"initialize");
  }


  @Override
  public void onCatalystInstanceDestroy() {
    Log.w(TAG,"onCatalystInstanceDestroy");
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Resolves "200" at once. No client setup happens here.
   */
  @ReactMethod
  public void init(Promise promise){
    Log.w(TAG,"init");
    promise.resolve("200");
  }

    /**
     * Wraps the credentials in PolyLoginInfo and lets PolyLoginService do the login
     * asynchronously. Success resolves with the account id. An error rejects with the numeric code
     * as the code string and a message built from the localized login_erro text plus the code and
     * the error text. For example, onError(204, "x") rejects "204" with
     * "<login_erro>,code:204,error:x".
     */
    @ReactMethod
    public void login(final String userName, String password, final Promise promise) {
        EMLog.w(TAG, "_userName:" + userName);

        PolyLoginInfo loginInfo = new PolyLoginInfo(userName,password);
        PolyLoginService.getInstance().login(loginInfo, new EMValueCallBack<PolyLoginInfo>() {
            @Override
            public void onSuccess(PolyLoginInfo polyLoginInfo) {
                // A null login info still resolves, but with an empty user id.
                String userId = polyLoginInfo == null ? "" : polyLoginInfo.getAccount();
                promise.resolve(userId);
            }

            @Override
            public void onError(int i, String s) {
                String errorMsg = EaseCommonUtils.getString(PolyIMApplication.getContext(), R.string.login_erro) + ",code:" + i + ",error:" + s;
                promise.reject(Integer.toString(i), errorMsg);
            }
        });
    }

    @ReactMethod
    public void logout(Promise promise) {
        EMLog.w(TAG, "logout");
        PolyLoginService.getInstance().logout();
    }

  @ReactMethod
  public void startFriendList(Promise promise) {
      Log.w(TAG,"startFriendList");
  }

  @ReactMethod
  public void stopFriendList(Promise promise) {
       Log.w(TAG,"stopFriendList");
  }

  @ReactMethod
  public void getFriendList(String userName, Promise promise) {

  }

  @ReactMethod
  public void getUserInfo(String userId,Promise promise){
        Log.w(TAG,"getUserInfo"+userId);

  }

  @ReactMethod
  public void fetchUserInfo(String userId,Promise promise){
        Log.w(TAG,"fetchUserInfo"+userId);

    }

  @ReactMethod
  public void updateMyUserInfo(String map,Promise promise){

  }

  @ReactMethod
  public void updateUserInfo(String userId,String data,Promise promise){

  }

  @ReactMethod
  public void addFriend(String userId,String  addWay,Promise promise){
         Log.w(TAG,"addFriend"+userId);

  }


  @ReactMethod
  public void addFriendWithType(String accid,String message,String type,Promise promise){

  }

  @ReactMethod
  public void deleteFriend(String userId,Promise promise){
        Log.w(TAG,"deleteFriend"+userId);
  }

    /**
     * Runs the blacklist call synchronously in the bridge thread. Any exception it throws becomes
     * a rejection with code "-1" and the exception message. Success resolves with the same userId
     * that was passed in.
     */
    @ReactMethod
    public void addToBlackList(String userId,Promise promise){
        try {
            EMClient.getInstance().contactManager().addUserToBlackList(userId,false);
            promise.resolve(userId);
        }catch (Exception e){
            promise.reject("-1",e.getMessage());
        }
    }

    /**
     * Same pattern as addToBlackList: resolves with the userId on success, and rejects "-1" with
     * the exception message on any failure.
     */
    @ReactMethod
    public void removeFromBlackList(String userId,Promise promise){
        try {
            EMClient.getInstance().contactManager().removeUserFromBlackList(userId);
            promise.resolve(userId);
        }catch (Exception e){
            promise.reject("-1",e.getMessage());
        }
    }
  //==============================================FriendService==========================================================

  //==============================================Send==========================================================


  /******************************************介质消息***********************************************/
  List<String> array2ListString(ReadableArray array){
    // Turns a JS array into a list of non-empty strings. Entries of any other type (numbers, maps,
    // nulls) and empty strings are dropped, and order is kept. For example, ["a", "", 5, null,
    // "b"] gives ["a", "b"]. A null or empty array gives an empty list, never null.
    List<String> list = new ArrayList<>();
    if(array!=null && array.size()>0){
      for (int i=0;i<array.size();i++){
        // The type is checked before getString, because ReadableArray.getString on a non-string
        // entry would not return a usable value.
        ReadableType type = array.getType(i);
        if(type==ReadableType.String){
          String s = array.getString(i);
          if(!TextUtils.isEmpty(s)){
            list.add(s);
          }
        }
      }
    }
    return list;
  }

  /**
   * True only when s is non-empty and not exactly "0". So null, "" and "0" give false, while "1",
   * "00" and even "false" give true.
   */
  boolean string2Boolean(String s){
    return !TextUtils.isEmpty(s) && !"0".equals(s);
  }

  /**
   * The @-account array is filtered through array2ListString, and the user map goes through
   * handleUserObj, which needs a non-null map. Both are then passed with the content and massId to
   * PolySessionService.
   */
  @ReactMethod
  public void sendTextMessage(String content, ReadableArray atAccounts, ReadableMap userMap, String massId, final Promise promise) {
    Log.w(TAG,"sendTextMessage"+content);
    List<String> list = array2ListString(atAccounts);
    UserBean userBean = handleUserObj(userMap);
    polySessionService.sendTextMessage(content, list,userBean, massId, new PolySessionService.OnSendMessageListener() {
          @Override
          public int onResult(int code, EMMessage message) {
            return 0;
          }
        });
  }

  /**
   * Sends filePath and fileName as given. The sender fields come from handleUserObj, so userObj
   * must be a non-null map.
   */
  @ReactMethod
  public void sendImageMessage(String filePath, String fileName, ReadableMap userObj, String massId, Promise promise) {
    EMLog.d(TAG, "sendImageMessage");
    UserBean userBean = handleUserObj(userObj);
    polySessionService.sendImageMessage(filePath, fileName,userBean, massId, new PolySessionService.OnSendMessageListener() {
          @Override
          public int onResult(int code, EMMessage message) {
            return 0;
          }
        });
  }

  /**
   * Duration arrives as a string and is parsed to a long. Any value Long.parseLong rejects, such
   * as "3.5", "" or null, only prints the stack trace and sends 0 as the duration. For example,
   * "12" sends 12, while "12s" sends 0.
   */
  @ReactMethod
  public void sendAudioMessage(String filePath, String duration, ReadableMap userObj, String massId, final Promise promise) {
    EMLog.d(TAG, "sendAudioMessage");
    long du = 0;
    try {
      du = Long.parseLong(duration);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    UserBean userBean = handleUserObj(userObj);
    polySessionService.sendAudioMessage(filePath, du,userBean, massId, new PolySessionService.OnSendMessageListener() {
          @Override
          public int onResult(int code, EMMessage message) {
            return 0;
          }
        });
  }

  /**
   * Unlike the audio path, the duration string is passed through unparsed, and no user object is
   * attached.
   */
  @ReactMethod
  public void sendVideoMessage(String filePath, String duration, int width, int height, String massId, Promise promise) {
    polySessionService.sendVideoMessage(filePath, duration, width, height, massId, new PolySessionService.OnSendMessageListener() {
          @Override
          public int onResult(int code, EMMessage message) {
            return 0;
          }
        });
  }

    /**
     * JS passes text, longitude, latitude. The service receives them reordered as latitude,
     * longitude, text, so any change to either signature must keep this mapping in step.
     */
    @ReactMethod
  public void sendLocationMessage(String text, String longitudeStr, String latitudeStr, final Promise promise) {
    polySessionService.sendLocationMessage(latitudeStr,longitudeStr,text,new PolySessionService.OnSendMessageListener() {
      @Override
      public int onResult(int code, EMMessage message) {
        return 0;
      }
    });
  }



    /**
     * The promise is settled from the listener. A null message rejects with the listener code as a
     * string and an empty message, for example code 500 rejects "500". A non-null message resolves
     * with PolyReactCache.createMassResponse().
     */
    @ReactMethod
  public void sendMassTextMessage(String content, ReadableMap userMap, final Promise promise) {
    Log.w(TAG,"sendMassTextMessage"+content);
      UserBean userBean = handleUserObj(userMap);
      polySessionService.sendMassTextMessage(content, userBean,new PolySessionService.OnSendMessageListener() {
          @Override
          public int onResult(int code, EMMessage message) {

            EMLog.w(TAG,"message"+message);
            if(message==null){
              promise.reject(code+"", "");
            } else {
              promise.resolve(PolyReactCache.createMassResponse());
            }
            return 0;
          }
        });
  }

    /**
     * The service takes massId before the user bean, which is the reverse of how the
     * single-message senders order their arguments. Settlement follows the same rule as
     * sendMassTextMessage.
     */
    @ReactMethod
    public void sendMassImageMessage(String filePath, String massId, ReadableMap userObj, final Promise promise) {
        EMLog.d(TAG, "sendMassImageMessage");
        UserBean userBean = handleUserObj(userObj);
        polySessionService.sendMassImageMessage(filePath, massId, userBean,new PolySessionService.OnSendMessageListener() {
            @Override
            public int onResult(int code, EMMessage message) {
                EMLog.w(TAG,"message"+message);
                if(message==null){
                  promise.reject(code+"", "");
                } else {
                  promise.resolve(PolyReactCache.createMassResponse());
                }
                return 0;
            }
        });
    }

    /**
     * Parses the duration the same way as sendAudioMessage, so a bad string sends 0. The
     * settlement rule matches the other mass senders: a null message rejects with the code, and
     * otherwise it resolves with the mass response.
     */
    @ReactMethod
    public void sendMassAudioMessage(String filePath, String duration, ReadableMap userObj, final Promise promise) {
        EMLog.d(TAG, "sendMassAudioMessage");
        long du = 0;
        try {
            du = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        UserBean userBean = handleUserObj(userObj);
        polySessionService.sendMassAudioMessage(filePath, du,userBean,new PolySessionService.OnSendMessageListener() {
            @Override
            public int onResult(int code, EMMessage message) {
                if (message == null) {
                  promise.reject(code+"", "");
                } else {
                  promise.resolve(PolyReactCache.createMassResponse());
                }
                return 0;
            }
        });
    }



    /**
     * Builds a UserBean from a JS map. Missing keys keep the defaults: "" for the strings and
     * false for isCust and isShare. The map itself must be non-null, because toHashMap is called
     * on it before any check.
     */
    public UserBean handleUserObj(ReadableMap map){
        EMLog.w(TAG,"获取key_userObj"+map);
        HashMap<String, Object> userMap = map.toHashMap();

        UserBean userBean = new UserBean();
        if(userMap!=null){
            String userHead = "";
            String userName = "";
            String userId = "";
            Boolean isCust = false;
            String massId ="";
            Boolean isShare =false;
            // The keys are read in a fixed order inside one try. The first wrongly typed value,
            // such as isCust sent as the string "1", throws a ClassCastException that is only
            // logged. Fields read before it keep their values, and the rest keep their defaults.
            // For example, with isCust "1", the name, head and id are set, but massId stays "" and
            // isShare stays false.
            try{
                userName =userMap.containsKey("userName")?(String)userMap.get("userName"):"";
                userHead =userMap.containsKey("userHead")?(String)userMap.get("userHead"):"";
                userId =userMap.containsKey("userId")?(String)userMap.get("userId"):"";
                if(userMap.containsKey("isCust")){
                    // A key that is present with a null value passes containsKey and casts cleanly
                    // to null, so null rather than the default reaches the bean.
                    isCust =(Boolean)userMap.get("isCust");
                }
                if(userMap.containsKey("massId")){
                 massId =(String)userMap.get("massId");
                }
                if(userMap.containsKey("isShare")){
                    isShare =(Boolean)userMap.get("isShare");
                }
            }catch (Exception e){
                EMLog.e(TAG,"获取key"+e.toString());
            }
            userBean.userId = userId;
            userBean.userName = userName;
            userBean.userHead = userHead;
            userBean.isCust = isCust;
            userBean.massId = massId;
            userBean.isShare = isShare;
        }

        // Logs the finished bean serialized with fastjson.
        EMLog.w(TAG,"userBean"+JSON.toJSONString(userBean));
        return userBean;
    }

  @ReactMethod
  public void sendForwardMessage(String type, String receiverId, String fromId, String targetId , final Promise promise) {
    Log.w(TAG,"sendForwardMessage"+targetId);
  }

  /**
   * The message id is handed to PolySessionService.revokeMessage. The promise can then be settled
   * from two places: the listener and the synchronous return code, both handled below.
   */
  @ReactMethod
  public void revokeMessage(String messageId, Promise promise) {
    EMLog.d(TAG, "revokeMessage" + messageId);
    // The listener maps 200 to resolve. Code 508 shows the revoke-failed tip and rejects. Any other
    // code rejects with that code as a string.
    int code = polySessionService.revokeMessage(messageId, new PolySessionService.OnSendMessageListener() {
      @Override
      public int onResult(int code, EMMessage message) {
        if (code == 200){
          promise.resolve("" + code);
        } else if (code == 508){//撤回失败
          // showTip with a resource id resolves the string on the main thread when the toast is
          // shown.
          showTip(R.string.revoke_failed);
          promise.reject("" + code, "");
        } else {
          promise.reject("" + code, "");
        }
        return 0;
      }
    });
    // The synchronous return is separate from the listener result. Going by the tips, 0 means no
    // message was chosen and 1 means this message type cannot be revoked; both reject. 2 resolves.
    if (code == 0){
      showTip("请选择消息");
      promise.reject("" + code, "");
    } else if (code == 1){
      showTip("该类型消息不支持撤销");
      promise.reject("" + code, "");
    } else if (code == 2){
      promise.resolve("200");
    }
  }

  @ReactMethod
  public void updateAudioMessagePlayStatus(String messageId,Promise promise){
    EMLog.d(TAG,"updateAudioMessagePlayStatus"+messageId);
    polySessionService.updateMessageStatus(messageId);

  }

  @ReactMethod
  public void deleteMessage(String messageId,Promise promise){
    EMLog.d(TAG,"deleteMessage"+messageId);
    // An empty id shows a tip and rejects, and nothing is deleted.
    if (!TextUtils.isEmpty(messageId)){
      polySessionService.deleteMessage(messageId);
      // The service call returns nothing that is checked here, so success is reported as soon as
      // deleteMessage returns.
      promise.resolve("200");
    } else {
      showTip("请选择消息");
      promise.reject("-1","");
    }
  }

    /**
     * 清空会话记录
     * @param sessionId
     * @param sessionType
     * @param promise
     */

  @ReactMethod
  public void clearMessage(String sessionId , String sessionType, Promise promise){
    EMLog.d(TAG,"clearMessages:" + sessionId);
    // An empty session id shows a tip and rejects. The service call is skipped.
    if (!TextUtils.isEmpty(sessionId) ){
      // The boolean from the service decides the outcome. True resolves "200" and then shows the
      // success toast. False rejects "-1" with no toast. sessionType is passed through as
      // received.
      boolean result = polySessionService.clearMessages(sessionId,sessionType);
      if (result){
        promise.resolve("200");
        showTip("成功清空消息");
      } else {
        promise.reject("-1","");
      }
    } else {
      showTip("请选择会话");
      promise.reject("-1","");
    }

  }

  @ReactMethod
  public void setMessageRead(String sessionId, String messageId,Promise promise){
    EMLog.d(TAG,"setMessageRead:" + sessionId + messageId);
    // Both ids are required. If either is empty, the service is never called and the call rejects.
    if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(sessionId)){
      // True from the service resolves "200", and false rejects "-1".
      boolean result = polySessionService.setMessageRead(sessionId,messageId);
      if (result){
        promise.resolve("200");
      } else {
        promise.reject("-1","");
      }
    } else {
      promise.reject("-1","");
    }

  }

  @ReactMethod
  public void setConversationAllMessageRead(String sessionId, String flag,Promise promise){
    EMLog.d(TAG,"setConversationMessageRead:" + sessionId);
    // An empty session id skips the call and rejects.
    if (!TextUtils.isEmpty(sessionId)){
      // flag is forwarded to the service unchanged. Its boolean result picks between resolve "200"
      // and reject "-1".
      boolean result = polySessionService.setConversationAllMessageRead(sessionId,flag);
      if (result){
        promise.resolve("200");
      } else {
        promise.reject("-1","");
      }
    } else {
      promise.reject("-1","");
    }

  }


  @ReactMethod
  public void setAllConversationRead(Promise promise){
    EMLog.d(TAG,"setAllConversationRead:");
    // Takes no arguments, so there is no empty-input branch. Only the service's boolean decides
    // between "200" and "-1".
    boolean result = polySessionService.setAllConversationRead();
    if (result){
      promise.resolve("200");
    } else {
      promise.reject("-1","");
    }
  }

  @ReactMethod
  public void resendMessage(String targetId,Promise promise){
    Log.w(TAG,"resendMessage"+targetId);

  }

  /**
   * No empty check is made here, so an empty targetId still reaches PolyLoginService. Its boolean
   * result alone maps to "200" or a "-1" rejection.
   */
  @ReactMethod
  public void deleteRecentContact(String targetId, Promise promise) {
    EMLog.w(TAG, "deleteRecentContact" + targetId);
    boolean deleteRecentContactResult = PolyLoginService.getInstance().deleteRecentContact(targetId);
    Log.w(TAG, "deleteRecentContactResult" + deleteRecentContactResult);
    if (deleteRecentContactResult) {
      promise.resolve("200");
    } else {
      promise.reject("-1", "");
    }
  }


  @ReactMethod
  public void getRecentContactList(Promise promise){
    EMLog.d(TAG,"getRecentContactList");
    PolyRecentContactObserver.getInstance().queryRecentContacts();
  }
  //==============================================Message==========================================================


  //==============================================Session==========================================================

  @ReactMethod
  public void startSession(final String targetId,String type,Promise promise) {
    // An empty targetId returns before the service is touched. Otherwise the main-thread handler
    // is shared with the session service together with the target and type strings.
    Log.w(TAG,"startSession"+targetId+",type:"+type);
    if(TextUtils.isEmpty(targetId)){
      return;
    }

    polySessionService.startSession(handler,targetId,type);
  }

  /**
   * Counterpart of startSession: it tells the same session service instance to stop.
   */
  @ReactMethod
  public void stopSession(Promise promise) {
    Log.w(TAG,"stopSession");

    polySessionService.stopSession();
  }

  @ReactMethod
  public void queryMessageListHistory(String accid, String specificAccid, String timeTag, String endTimeTag, int limit, String requestType,Promise promise){
    Log.w(TAG,"queryMessageListHistory");

  }

  /**
   * The query answers through the listener. A null list rejects with the listener code. Any
   * non-null list, even an empty one, resolves with PolyReactCache.createMessageList. The
   * voiceUnreadList argument is not used.
   */
  @ReactMethod
  public void queryMessageListEx(String sessionId,int limit, final Promise promise){
    EMLog.w(TAG, "queryMessageListEx:" + sessionId + "(" + limit + ")");
    polySessionService.queryMessageListEx(sessionId, limit, new PolySessionService.OnMessageQueryListListener() {
      @Override
      public int onResult(int code, List<EMMessage> imMessageList, Set<String> voiceUnreadList) {
        if(imMessageList==null){
          promise.reject(code+"", "");
        }else {
          promise.resolve(PolyReactCache.createMessageList(imMessageList));
        }
        return 0;
      }
    });
  }

  /**
   * Same settlement as queryMessageListEx. The content string and limit go to the service
   * unchanged.
   */
  @ReactMethod
  public void queryMassMessageList(final String sessionId, String content,int limit, final Promise promise) {
    EMLog.d(TAG, "queryMassMessageList:" + sessionId);

    polySessionService.queryMassMessageList(sessionId, content, limit, new PolySessionService.OnMessageQueryListListener() {
      @Override
      public int onResult(int code, List<EMMessage> imMessageList, Set<String> voiceUnreadList) {
        if(imMessageList==null){
          promise.reject(code+"", "");
        }else {
          EMLog.w(TAG,"群发列表返回resolve");
          promise.resolve(PolyReactCache.createMessageList(imMessageList));
        }
        return 0;
      }
    });
  }


  /**
   * A non-empty sessionId starts the delete, and the listener resolves with the mass response or
   * rejects with its code when the message is null. An empty sessionId only shows a tip, and the
   * service is not called.
   */
  @ReactMethod
  public void deleteMassMessage(final String sessionId, String massId, final Promise promise){
      EMLog.d(TAG,"deleteMassMessage"+sessionId+massId);
      if (!TextUtils.isEmpty(sessionId) ){
        polySessionService.deleteMassMessage(sessionId,massId,new PolySessionService.OnMessageQueryListener() {
          @Override
          public int onResult(int code, EMMessage message) {
            if(message==null){
              promise.reject(code+"", "");
            }else {
              promise.resolve(PolyReactCache.createMassResponse());
            }
            return 0;
          }
        });
      } else {
        showTip("请选择消息");
      }

  }

  //==============================================Session==========================================================
  //============================================Auth•TeamService==========================================================

  @ReactMethod
  public void sendDefaultMessage(String accid, String customType, String data,Promise promise){

  }

  @ReactMethod
  public void sendCardMessage(String targetId, String url,String content,String command,Promise promise){

  }

  @ReactMethod
  public void sendRedPacketMessage(String type,String targetId, String data,Promise promise){

  }

  @ReactMethod
  public void sendRedPacketOpenMessage(String type,String targetId, String data,Promise promise){

  }

  @ReactMethod
  public void sendBankTransferMessage(String targetId, String customInfo,String customNotification,Promise promise){

  }

  @ReactMethod
  public void acceptInvite(String teamId,String  invitedAccid,String  account,String attach,String sessionId,Promise promise){

  }

  @ReactMethod
  public void applyJoinTeam(String teamId,String message,Promise promise){


  }

  @ReactMethod
  public void passApply(String teamId,String userId,String message,String applyId,String type,Promise promise){


  }

  @ReactMethod
  public void quitTeam(String teamId,Promise promise){


  }

  @ReactMethod
  public void getTeamList(String scene,Promise promise){


  }

  @ReactMethod
  public void startTeamList(Promise promise){


  }

  @ReactMethod
  public void stopTeamList(Promise promise) {


  }


  @ReactMethod
  public void startSystemMsg(Promise promise){


  }

  @ReactMethod
  public void stopSystemMsg(Promise promise){


  }

  @ReactMethod
  public void clearSystemMessages(Promise promise){


  }

  @ReactMethod
  public void deleteSystemMessage(String type,String teamId,Promise promise){


  }

  @ReactMethod
  public void startSystemMsgUnreadCount(Promise promise){


  }

  @ReactMethod
  public void stopSystemMsgUnreadCount(Promise promise){


  }

  /**
   * Resets the unread count through NIMClient's SystemMessageService directly rather than through
   * the session service.
   */
  @ReactMethod
  public void resetSystemMessageUnreadCount(Promise promise) {
    NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
  }

  @ReactMethod
  public void updateTeamFields(String teamId,ReadableMap options,Promise promise){


  }

  @ReactMethod
  public void fetchTeamInfo(String teamId,Promise promise){


  }

  @ReactMethod
  public void getTeamInfo(String teamId,Promise promise){


  }

  @ReactMethod
  public void updateTeamName(String teamId,String teamName,Promise promise){


  }

  @ReactMethod
  public void updateTeam(String teamId,String beans,String type,Promise promise){


  }

  @ReactMethod
  public void createTeam(ReadableMap options, String type, ReadableArray invitees ,Promise promise) {


  }

  @ReactMethod
  public void addMembers(String teamId, ReadableArray invitees,Promise promise){


  }

  @ReactMethod
  public void removeMember(String teamId, ReadableArray invitees,Promise promise){


  }

  @ReactMethod
  public void updateMemberNick(String teamId,String account,String nick,Promise promise){


  }

  @ReactMethod
  public void fetchTeamMemberInfo(String teamId,String account, Promise promise){


  }

  @ReactMethod
  public void fetchTeamMemberList(String teamId, Promise promise){


  }

  @ReactMethod
  public void dismissTeam(String teamId, Promise promise){


  }

  @ReactMethod
  public void setTeamNotify(String teamId, String notify,Promise promise){


  }

  @ReactMethod
  public void getTeamMemberList(String teamId, Promise promise){


  }

  @ReactMethod
  public void setTeamMemberMute(String teamId,String account,String mute,Promise promise){


  }

  @ReactMethod
  public void querySystemMessagesBlock(String limit, String offset, Promise promise){


  }

  @ReactMethod
  public void setMessageNotify(String tags, String data,Promise promise){

  }

  @ReactMethod
  public void transferTeam(String teamId,String account,String leave,Promise promise){

  }

  @ReactMethod
  public void getLaunch(Promise promise){

  }

  @ReactMethod
  public void downloadAttachment(String userId, String url,Promise promise){

  }

  @ReactMethod
  public void getCacheSize(Promise promise) {


  }

  @ReactMethod
  public void cleanCache(Promise promise){


  }

  @ReactMethod
  public void ackAddFriendRequest(String userId,String agree, String message,String source, Promise promise){

  }


  /**
   * Requested together in one batch by requestBasicPermission. RECORD_AUDIO is the one
   * startAudioRecord checks before recording.
   */
  private final String[] BASIC_PERMISSIONS = new String[]{
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.READ_PHONE_STATE,

          Manifest.permission.RECORD_AUDIO,
  };

  /**
   * Links the permission request to the annotated result handlers below. The request and each
   * handler must use the same value for the results to be matched.
   */
  static final int BASIC_PERMISSION_REQUEST_CODE = 100;

  /**
   * Logs the current grant state of each permission, then asks MPermission to request the whole
   * set from the current activity. There must be a current activity, since getCurrentActivity() is
   * used without a null check.
   */
  private void requestBasicPermission() {
    MPermission.printMPermissionResult(true, getCurrentActivity(), BASIC_PERMISSIONS);
    MPermission.with(getCurrentActivity())
            .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
            .permissions(BASIC_PERMISSIONS)
            .request();
  }

  /**
   * Handler marked for request code 100. It shows a success toast, then logs the grant state
   * again.
   */
  @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
  public void onBasicPermissionSuccess() {
    Toast.makeText(getCurrentActivity().getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
    MPermission.printMPermissionResult(false, getCurrentActivity(), BASIC_PERMISSIONS);
  }

  /**
   * Both denial and "never ask again" go to this one handler. It shows a warning toast and logs
   * the grant state.
   */
  @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
  @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
  public void onBasicPermissionFailed() {
    Toast.makeText(getCurrentActivity().getApplicationContext(), "未全部授权，部分功能可能无法正常运行！", Toast.LENGTH_SHORT).show();
    MPermission.printMPermissionResult(false, getCurrentActivity(), BASIC_PERMISSIONS);
  }

  /**
   * Only asks for the basic permissions. It does not record.
   */
  @ReactMethod
  public void onTouchVoice(Promise promise){
    requestBasicPermission();
  }
  // **********************************************  录音 *******************************************************/
  @ReactMethod
  public void startAudioRecord(Promise promise) {
    // The keep-screen-on flag is set on the UI thread before the permission check, so it is set
    // even when recording does not start.
    handler.post(new Runnable() {
      @Override
      public void run() {
        getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    });

    // Runtime permissions exist only from Android 6.0 (API 23) onward. Older releases grant at
    // install time, so they record directly. From 23 onward, a missing RECORD_AUDIO grant triggers
    // a request instead of recording, and the JS side must call again after the grant.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int recordAudioPermission = getCurrentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
      if (recordAudioPermission == PackageManager.PERMISSION_GRANTED) {
        polyAudioMessageService.startAudioRecord(reactContext);
      }else {
        requestBasicPermission();
      }

    }else{
      polyAudioMessageService.startAudioRecord(reactContext);
    }
  }

  /**
   * Clears keep-screen-on on the UI thread, then ends recording in the audio service.
   */
  @ReactMethod
  public void endAudioRecord(Promise promise) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // setFlags(0, FLAG_KEEP_SCREEN_ON) changes only the bits in the mask, so this clears that
        // one flag and leaves the rest.
        getCurrentActivity().getWindow().setFlags(0,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    });
    polyAudioMessageService.endAudioRecord();
  }

  /**
   * Uses the same screen-flag clearing as endAudioRecord, but then cancels the recording instead
   * of ending it.
   */
  @ReactMethod
  public void cancelAudioRecord(Promise promise) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        getCurrentActivity().getWindow().setFlags(0,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    });
    polyAudioMessageService.cancelAudioRecord();
  }

  /******************************************** 音频播放 ******************************************************/
  @ReactMethod
  public void play(String filePath, Promise promise) {
    // Playback runs in PolyAudioPlayService, which receives the main-thread handler and the React
    // context along with the file path.
    polyAudioPlayService.play(handler, reactContext, filePath);
  }

  @ReactMethod
  public void playLocal(String uri,String ext, Promise promise) {
    Uri parse = Uri.parse(uri);
    EMLog.w(TAG,"scheme:"+parse.getScheme());
    String pathStr = parse.getPath();
    // The extension is added only to paths that began with "/". indexOf searches the whole path,
    // so a dot anywhere, as in "/data/x.y/voice", also stops ".ext" from being appended.
    if(pathStr.startsWith("/")){
      pathStr = pathStr.substring(1);
      int i = pathStr.indexOf(".");
      if(i==-1){
        pathStr=pathStr+"."+ext;
      }
    }
    EMLog.w(TAG,"path:"+pathStr);
    // The fixed 2 is passed to playAudio exactly as written.
    polyAudioPlayService.playAudio(handler, reactContext,2, parse.getScheme(),pathStr);
  }

  @ReactMethod
  public void stopPlay(Promise promise) {

    polyAudioPlayService.stopPlay(handler, reactContext);
  }

  //==============================================AuthService==========================================================

  void showTip(final String tip) {
    // Callable from any thread: the toast is posted to the main looper and uses the application
    // context from PolyIMApplication.
    handler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(PolyIMApplication.getContext(), tip, Toast.LENGTH_SHORT).show();
      }
    });

  }

  void showTip(final int tip) {
    // The resource id is resolved through reactContext only when the Runnable runs on the main
    // thread.
    handler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(PolyIMApplication.getContext(), reactContext.getString(tip), Toast.LENGTH_SHORT).show();
      }
    });

  }


  /**
   * Resume marks the app as resumed in the recent-contact observer and clears status, so the next
   * pause can set it again.
   */
  @Override
  public void onHostResume() {
    EMLog.w(TAG,"onHostResume:");
    PolyRecentContactObserver.getInstance().setAppState("onHostResume");
    status="";
  }

  @Override
  public void onHostPause() {
    PolyRecentContactObserver.getInstance().setAppState("onHostPause");
    // Pause only writes status when it is empty, so a non-empty value set elsewhere through the
    // public static field is kept until the next resume.
    if(TextUtils.isEmpty(status)){
      status ="onHostPause";
    }
    EMLog.w(TAG,"onHostPause");
  }

  /**
   * Destroy only updates the observer's app state. status keeps whatever value it had.
   */
  @Override
  public void onHostDestroy() {
    EMLog.w(TAG,"onHostDestroy");
    PolyRecentContactObserver.getInstance().setAppState("onHostDestroy");

  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    EMLog.w(TAG,"onActivityResult:"+requestCode+"-result:"+resultCode);
  }

  @Override
  public void onNewIntent(Intent intent) {
    EMLog.w(TAG,"onNewIntent:"+intent.getExtras());
  }
  /**
   * Maps NetworkUtil's class code to a label and resolves with it. Codes 0, 1, 2, 3 and 10 give
   * "unknown", "2g", "3g", "4g" and "wifi". Any other code falls through the switch and resolves
   * "". For example, 3 resolves "4g".
   */
  @ReactMethod
  public void fetchNetInfo(Promise promise){
    int result = NetworkUtil.getNetworkClass(reactContext);
    String net="";
    switch (result){
      case  0:
        net="unknown";
        break;
      case  1:
        net="2g";
        break;
      case  2:
        net="3g";
        break;
      case  3:
        net="4g";
        break;
      case  10:
        net="wifi";
        break;
    }
    promise.resolve(net);
  }



    /*************************************群基本***********************************************************/
    @ReactMethod
    public void createGroupChat(boolean isPublicGroup, String gName, String reason,final Promise promise){
        // Group calls share one Callback contract: args[0] is an Integer status, and args[1] is
        // the result when the status is 200 or an error string otherwise. Here, success resolves
        // with parseBaseGroupMap of the new group. Any other status rejects "-1" with that text,
        // so the status itself is not sent to JS.
        PolySessionService.getInstance().createGroup(isPublicGroup, gName, reason, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    EMGroup group = (EMGroup) args[1];
                    promise.resolve(PolyReactCache.parseBaseGroupMap(group));
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    /**
     * On status 200, args[1] is treated as a list of EMGroup, and each group is pushed as a base
     * map into a new array. An empty list resolves an empty array.
     */
    @ReactMethod
    public void getJoinedGroups(final  Promise promise){
        PolySessionService.getInstance().getJoinedGroups(new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    WritableArray array = Arguments.createArray();
                    List<EMGroup> argGroupList  = (List<EMGroup>) args[1];
                    for(EMGroup group:argGroupList){
                        array.pushMap(PolyReactCache.parseBaseGroupMap(group));
                    }
                    promise.resolve(array);
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }


    /**
     * Forwards groupId, reason, agree and result in that order. Success resolves with the group's
     * base map.
     */
    @ReactMethod
    public void applyJoinPublicGroup(String groupId, String reason,boolean agree, String result,final Promise promise){
        PolySessionService.getInstance().applyJoinPublicGroup(groupId, reason, agree,result,new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    EMGroup group = (EMGroup) args[1];
                    promise.resolve(PolyReactCache.parseBaseGroupMap(group));
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }
    /**
     * Uses parseDetailGroupMap rather than the base map used by the other group calls, so it
     * returns the richer form.
     */
    @ReactMethod
    public void getGroupDetail(String groupId,final Promise promise){
        PolySessionService.getInstance().getGroupDetail(groupId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    EMGroup group = (EMGroup) args[1];
                    promise.resolve(PolyReactCache.parseDetailGroupMap(group));
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    /**
     * On status 200, args[1] is resolved as a String, not as a group map. The same holds for
     * declineJoinApplication, leaveGroup, destroyGroup, getApplyJoinMember and removeMembers.
     */
    @ReactMethod
    public void acceptJoinApplication(String groupId, String assetResult,String sessionId,final Promise promise){
        PolySessionService.getInstance().acceptJoinApplication(groupId, assetResult, sessionId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    promise.resolve((String) args[1]);
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    @ReactMethod
    public void declineJoinApplication(String groupId, String assetResult,String sessionId,String reason,final Promise promise){
        PolySessionService.getInstance().declineJoinApplication(groupId, assetResult, sessionId, reason,new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    promise.resolve((String) args[1]);
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    /**
     * Resolves with the string in args[1] when the status is 200, and otherwise rejects "-1" with
     * it.
     */
    @ReactMethod
    public void leaveGroup(String groupId,final Promise promise){
        PolySessionService.getInstance().leaveGroup(groupId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    promise.resolve((String) args[1]);
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }


    @ReactMethod
    public void destroyGroup(String groupId,final Promise promise){
        PolySessionService.getInstance().destroyGroup(groupId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    promise.resolve((String) args[1]);
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }
    /**
     * Resolves with the updated group's base map, built from args[1].
     */
    @ReactMethod
    public void changeGroupSubject(String groupId,String subject,final  Promise promise){
        PolySessionService.getInstance().changeGroupSubject(groupId, subject, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    EMGroup group = (EMGroup) args[1];
                    promise.resolve(PolyReactCache.parseBaseGroupMap(group));
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    /**
     * On status 200, the list in args[1] is converted with Arguments.fromList, so its elements
     * must be types that converter accepts.
     */
    @ReactMethod
    public void getGroupMemberList(String groupId,final Promise promise){
            PolySessionService.getInstance().getGroupMemberList(groupId, new Callback() {
                @Override
                public void invoke(Object... args) {
                    int statusCode = (Integer) args[0];
                    if(statusCode==200){
                        List groupInfoList = (List)args[1];
                        promise.resolve(Arguments.fromList(groupInfoList));
                    }else {
                        promise.reject("-1",(String) args[1]);
                    }
                }
            });
    }

    /**
     * Resolves with the base map of the group returned in args[1].
     */
    @ReactMethod
    public void blockoGroupMessage(String groupId,final Promise promise){
        PolySessionService.getInstance().blockGroupMessage(groupId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    EMGroup group = (EMGroup) args[1];
                    promise.resolve(PolyReactCache.parseBaseGroupMap(group));
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    /**
     * Mirror of blockoGroupMessage, and it resolves the same way.
     */
    @ReactMethod
    public void unblockGroupMessage(String groupId,final Promise promise){
        PolySessionService.getInstance().unblockGroupMessage(groupId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    EMGroup group = (EMGroup) args[1];
                    promise.resolve(PolyReactCache.parseBaseGroupMap(group));
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    /*************************************群管理***********************************************************/

    @ReactMethod
    public void getApplyJoinMember(String groupId,final  Promise promise){
        // Resolves with the String in args[1] as given, with no conversion.
        PolySessionService.getInstance().getApplyJoinMember(groupId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    promise.resolve((String) args[1]);
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }

    @ReactMethod
    public void removeMembers(String groupId,String userId,final Promise promise){
        // The JS order is groupId then userId, but the service receives userId first and groupId
        // second, so both signatures must change together.
        PolySessionService.getInstance().removeMembers(userId, groupId, new Callback() {
            @Override
            public void invoke(Object... args) {
                int statusCode = (Integer) args[0];
                if(statusCode==200){
                    promise.resolve((String) args[1]);
                }else {
                    promise.reject("-1",(String) args[1]);
                }
            }
        });
    }
}
