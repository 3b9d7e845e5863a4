/*
 * A single process-wide instance links the chat SDK's message callbacks to JS. After
 * registerListener(true) adds the listener, each batch of arriving messages goes first to
 * PolySessionService. The conversation list is then rebuilt, sorted by last-message time and
 * emitted. Only when the stored app state is not onHostResume does each non-silent message post a
 * notification. All posts share one id, so a new notification replaces the previous one, and
 * BadgeUtil clears it.
 */
package com.netease.im.polylogin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.netease.im.PolyIMApplication;
import com.netease.im.PolyReactCache;
import com.netease.im.polyUtils.EaseCommonUtils;
import com.netease.im.polysession.PolySessionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The logged-in account's recent list (its conversations, newest first, emitted to JS as
 * observeRecentContact) and the listener for arriving messages: it hands them to the session,
 * refreshes the recent list and, while the app is not in front, shows a status-bar notification.
 */
public class PolyRecentContactObserver {
    static final String TAG = "PolyRecentContact";
    /** Id of the one new-message notification; BadgeUtil.resetBadgeCount clears it. */
    public static final int MESSAGE_NOTIFY_ID = 0x1a11;
    /**
     * Android 8 and later need this channel before notify; showNotification creates it on every
     * post, and repeating the call with the same id is allowed.
     */
    private static final String CHANNEL_ID = "im_message";

    /**
     * volatile so the listener's thread sees the latest value. It is empty until setAppState is
     * first called, and empty counts as not in front, so messages notify until the host first
     * reports onHostResume.
     */
    private volatile String appState = "";
    /**
     * Read and written only under registerListener's lock; it keeps the listener from being added
     * twice.
     */
    private boolean registered;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The session handles the batch first. The recent list is then rebuilt and emitted
            // whatever the app state.
            PolySessionService.getInstance().onIncomingMessage(messages);
            queryRecentContacts();
            // Any state other than onHostResume counts as background, including onHostPause,
            // onHostDestroy and the initial empty string.
            if (!"onHostResume".equals(appState)) {
                for (EMMessage message : messages) {
                    if (!EaseCommonUtils.isSilentMessage(message)) {
                        // Every message posts under the same id, so a batch of three leaves one
                        // notification, for the last message.
                        showNotification(message);
                    }
                }
            }
        }
    };

    /**
     * Instances come only from InstanceHolder.
     */
    private PolyRecentContactObserver() {
    }

    public static PolyRecentContactObserver getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Adds (true) or removes (false) the message listener.
     */
    public synchronized void registerListener(boolean register) {
        // A call with the value already set changes nothing, so the listener is never added twice
        // or removed when absent.
        if (register && !registered) {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        } else if (!register && registered) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        }
        registered = register;
    }

    public void unRegisterListener() {
        registerListener(false);
    }

    /**
     * The host's lifecycle state, as RNPolysoftImModule reports it ("onHostResume", "onHostPause",
     * "onHostDestroy").
     */
    public void setAppState(String appState) {
        this.appState = appState;
    }

    public void queryRecentContacts() {
        refreshConversations(true);
    }

    /**
     * The account's conversations, newest last message first; with emit, also sent to JS as
     * observeRecentContact.
     */
    public List<EMConversation> refreshConversations(boolean emit) {
        // The SDK's map values are copied into a new list, so sorting leaves the SDK's collection
        // untouched.
        List<EMConversation> list = new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values());
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation c1, EMConversation c2) {
                // The arguments are swapped for descending order. A conversation last active at
                // 2000 sorts before one at 1000, and one without messages counts as 0 and goes
                // last.
                return Long.compare(lastTime(c2), lastTime(c1));
            }
        });
        if (emit) {
            PolyReactCache.emit(PolyReactCache.observeRecentContact, PolyReactCache.createRecentList(list, 0));
        }
        return list;
    }

    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        // 0 places conversations with no message after any that have one.
        return last == null ? 0 : last.getMsgTime();
    }

    /**
     * Deletes the conversation and its messages; true when it is gone.
     */
    public boolean deleteRecentContact(String identifier) {
        EMClient.getInstance().chatManager().deleteConversation(identifier, true);
        // Success is judged by looking the conversation up again rather than by the delete call.
        return EMClient.getInstance().chatManager().getConversation(identifier) == null;
    }

    private void showNotification(EMMessage message) {
        Context context = PolyIMApplication.getContext();
        NotificationManager nm = PolyLoginService.getInstance().getNotificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The new-task flag lets the activity start from a context that is not an activity.
        Intent intent = new Intent(context, PolyIMApplication.getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        EMLog.d(TAG, "notify " + message.getMsgId());
        nm.notify(MESSAGE_NOTIFY_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(PolyIMApplication.getNotify_msg_drawable_id())
                .setContentTitle(message.getStringAttribute("userName", message.getFrom()))
                .setContentText(EaseCommonUtils.getMessageDigest(message, context))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build());
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily, and
     * class initialisation makes that thread-safe.
     */
    static class InstanceHolder {
        static final PolyRecentContactObserver instance = new PolyRecentContactObserver();
    }
}
