/*
 * Robolectric tests of the Getui push path. The push helper starts Getui through the CommonUtility
 * bridge module, hands a raw payload straight to GetuiIntentService.onReceiveMessageData, and
 * returns the notification manager so a test can inspect what was posted. One test checks that a
 * JSON payload becomes notification 1 on the app's channel, with title and content in both the
 * extras and the custom layout, and that tapping it shows a toast; the other checks that a payload
 * that isn't JSON posts nothing.
 */
package com.getui.reactnativegetui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.igexin.sdk.GTTransmitMessage;
import com.renmenex.android.pikaent.module.CommonUtility;
import com.renmenex.android.pikaent.testing.Bridge;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetuiPushTest {
    private NotificationManager push(String payload) {
        CommonUtility m = Bridge.module(Bridge.context(), "CommonUtility");
        m.initGeTui();
        GetuiIntentService service = Robolectric.setupService(GetuiIntentService.class);
        service.onReceiveMessageData(service, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void receivedPushIsShownAndItsTapReachesTheReceiver() throws Exception {
        Notification n = shadowOf(push("{\"title\":\"新粉丝\",\"content\":\"小明关注了你\"}")).getNotification(1);
        assertEquals("com.renmenex.android.pikaent", n.getChannelId());
        assertEquals("新粉丝", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("小明关注了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentView is a RemoteViews; applying it into a throwaway FrameLayout inflates the
        // custom layout so its TextViews can be read.
        View custom = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("新粉丝", ((TextView) custom.findViewById(R.id.custom_notify_title)).getText().toString());
        assertEquals("小明关注了你", ((TextView) custom.findViewById(R.id.custom_notify_content)).getText().toString());
        n.contentIntent.send();
        // Sending the PendingIntent leaves work queued on the main looper; idling runs it so the
        // toast exists before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击通知123456", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payloadThatIsNotJsonShowsNothing() {
        assertTrue(shadowOf(push("not json")).getAllNotifications().isEmpty());
    }
}
