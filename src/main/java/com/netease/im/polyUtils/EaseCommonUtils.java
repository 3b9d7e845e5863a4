/*
 * Static helpers around the chat SDK's message and contact classes and a few Android system
 * services. They cover network and storage checks, finding a process name or the top activity, and
 * building a big-expression text message. They also turn a message into a short digest string,
 * give a contact a one-letter group key, parse a chat type and read the silent flag. The message
 * helpers share one attribute: createExpressionMessage sets em_is_big_expression, and
 * getMessageDigest reads it to choose how the message is shown.
 */
package com.netease.im.polyUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.HanziToPinyin;
import com.netease.im.PolyIMApplication;
import com.netease.im.R;
import com.netease.im.polydomain.EaseUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EaseCommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * check if network available
     * 
     * @param context
     * @return boolean
     */
    public static boolean isNetWorkConnected(Context context) {
        // A null context gives false at once, without asking for the connectivity service.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network counts only if an active one exists and is both available and connected;
            // with no active network the result is false.
            return (info != null && info.isAvailable() && info.isConnected());
        }

        return false;
    }

    /**
     * Walks the running processes from the application context and returns the name of the first
     * one whose pid matches, or null if none does; for example pid 1234 gives that process's name,
     * such as the app's package name.
     */
    public static String getAppName(int pID) {
        Context context = PolyIMApplication.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    return info.processName;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * check if sdcard exist
     * 
     * @return
     */
    public static boolean isSdcardExist() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
        return Environment.getExternalStorageState(

        ).equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Create a expression message to send
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String name, String identityCode) {
        // The body text is the name in square brackets, so name "smile" sends "[smile]";
        // getMessageDigest later shows this text for big expressions.
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        if (identityCode != null) {
            // The expression id is attached only when one is given; a null id leaves the attribute
            // absent.
            message.setAttribute("em_expression_id", identityCode);
        }
        // Always set, so getMessageDigest treats every message built here as a big expression.
        message.setAttribute("em_is_big_expression", true);
        return message;
    }

    /**
     * get digest of message
     * 
     * @param message
     * @param context
     * @return
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Each type maps to a localized string; a type not listed logs an error and returns an
        // empty string.
        String digest = "";
        switch (message.getType()) {
        case LOCATION: // 位置消息
            // A received location formats its template with the sender id and returns early; a
            // sent one uses the prefix string unformatted.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                digest = getString(context, R.string.location_recv);
                digest = String.format(digest, message.getFrom());
                return digest;
            } else {
                digest = getString(context, R.string.location_prefix);
            }
            break;
        case IMAGE: // 图片消息
            digest = getString(context, R.string.picture);
            break;
        case VOICE:// 语音消息
            digest = getString(context, R.string.voice_prefix);
            break;
        case VIDEO: // 视频消息
            digest = getString(context, R.string.video);
            break;
        case TXT: // 文本消息
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            // Flags are tested in order: voice call, video call, big expression, then type
            // "share", else the plain text. A message with is_voice_call true gives the voice_call
            // string plus its text even if other flags are set. A big expression with empty text
            // falls back to the dynamic_expression string. A type attribute of "share" gives the
            // share string.
            digest = message.getBooleanAttribute("is_voice_call", false) ? getString(context, R.string.voice_call) + txtBody.getMessage() : message.getBooleanAttribute("is_video_call", false) ? getString(context, R.string.video_call) + txtBody.getMessage() : message.getBooleanAttribute("em_is_big_expression", false) ? (!TextUtils.isEmpty(txtBody.getMessage()) ? txtBody.getMessage() : getString(context, R.string.dynamic_expression)) : ("share".equals(message.getStringAttribute("type", "")) ? getString(context, R.string.share) : txtBody.getMessage());
            break;
        case FILE: // 一般文件消息
            digest = getString(context, R.string.file);
            break;
        default:
            EMLog.e(TAG, "error, unknow type");
            return "";
        }

        return digest;
    }

    /**
     * Resolves the id through the context's resources, so the context must not be null.
     */
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * @param context
     * @return class name of the top activity
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task; a null or empty list gives an empty string.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            return runningTaskInfos

            .get(0).topActivity.getClassName();
        } else {
            return "";
        }
    }

    /**
     * Gives the contact-list group key: one upper-case letter A to Z, or "#" for everything else.
     */
    private static final class GetInitialLetter {
        String getLetter(String username) {
            if (TextUtils.isEmpty(username))
                return "#";

            // If begins with number
            if (Character.isDigit(username.toLowerCase().charAt(0)))
                return "#";

            // Only the first character is converted to pinyin tokens, so for a name starting with
            // a Chinese character the first letter of its pinyin is used.
            final ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(username.substring(0, 1));

            if (tokens != null && tokens.size() > 0 && tokens.get(0).target.length() > 0) {
                // If upper case
                final String letter = tokens.get(0).target.substring(0, 1).toUpperCase();

                final char initialLetter = letter.charAt(0);

                // After upper-casing, a first letter outside A to Z falls through to "#"; for
                // example "bob" gives "B".
                if (initialLetter >= 'A' && initialLetter <= 'Z')
                    return letter;
            }
            return "#";
        }
    }

    /**
     * The nickname wins when present; otherwise the username is used, and if both are empty the
     * key is "#". The user itself must not be null.
     */
    public static void setUserInitialLetter(EaseUser user) {
        if (!TextUtils.isEmpty(user.getNickname())) {
            user.setInitialLetter(new GetInitialLetter().getLetter(user.getNickname()));
        } else {
            user.setInitialLetter(!TextUtils.isEmpty(user.getUsername()) ? new GetInitialLetter().getLetter(user.getUsername()) : "#");
        }
    }

    /**
     * Matches the enum names exactly, so "GroupChat" gives GroupChat, while "chat" in lower case,
     * null or any other text gives ChatRoom.
     */
    public static EMMessage.ChatType getChatType(String chatTypeStr) {
        if (EMMessage.ChatType.Chat.toString().equals(chatTypeStr)) {
            return EMMessage.ChatType.Chat;
        } else if (EMMessage.ChatType.GroupChat.toString().equals(chatTypeStr)) {
            return EMMessage.ChatType.GroupChat;
        } else {
            return EMMessage.ChatType.ChatRoom;
        }
    }

    public static boolean isSilentMessage(EMMessage message) {
        // A missing attribute counts as false, so only messages flagged explicitly are silent.
        return message.getBooleanAttribute("em_ignore_notification", false);
    }
}
