/*
 * Posts a notification with a custom layout and a click broadcast. The constructor picks the
 * posting path by API level: on Android O and later it creates a channel through
 * NotificationManager, and below that it wraps the context in NotificationManagerCompat.
 * setNotification fills the builder and a RemoteViews layout, then posts through whichever manager
 * the constructor set.
 */
package com.getui.reactnativegetui;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Notify {
    private final static String TAG = "notify";

    private NotificationManager manager;
    private NotificationManagerCompat managerCompat;

    private Context context;
    private static Notify instance;


    /**
     * Only the first caller's context is kept; later arguments are ignored once the instance
     * exists.
     */
    public static Notify getInstance(Context context) {

        if (instance == null)
            instance = new Notify(context);

        return instance;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notify(Context context) {
        this.context = context;

        if (isSetChannel()) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // createNotificationChannel with an existing ID keeps a single channel, so repeated
            // construction adds no channels.
            manager.createNotificationChannel(getNotificationChannel());
        } else {
            managerCompat = NotificationManagerCompat.from(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void setNotification(String title, String content) {

        // A fixed ID makes each call replace the previous notification; the same number is the
        // PendingIntent request code.
        int notificationId = 1;

        Intent intent = new Intent(context, NotifyClickBroadcastReceiver.class);
        intent.setAction("com.renmenex.android.pikaent.notify.click");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent matching this request code and
        // intent before creating this one.
        PendingIntent broadNotify = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.renmenex.android.pikaent")
                .setTicker("wolegequ")
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(broadNotify)
                .setSmallIcon(R.drawable.push_small)
                .setShowWhen(false)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push))
                .setAutoCancel(true);

        RemoteViews remoteViews = new RemoteViews("com.renmenex.android.pikaent", R.layout.custom_notification);
        remoteViews.setTextViewText(R.id.custom_notify_title, title);
        remoteViews.setTextViewText(R.id.custom_notify_content, content);
        // The download runs before posting, and returnBitMap may return null, leaving the image
        // view without a bitmap.
        remoteViews.setImageViewBitmap(R.id.custom_notify_bigImage, returnBitMap("https://www.fotor.com/images2/features/photo_effects/e_bw.jpg"));


        // The DecoratedCustomViewStyle set next wraps this custom content in the system header and
        // actions.
        builder.setCustomContentView(remoteViews);

        //set style
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        // Same API test as the constructor, so the manager used here is the one that was
        // initialised.
        if (isSetChannel())
            manager.notify(notificationId, builder.build());
        else
            managerCompat.notify(notificationId, builder.build());


    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel() {
        // The channel ID matches the one given to the builder, so notifications land on this
        // channel.
        NotificationChannel channel = new NotificationChannel("com.renmenex.android.pikaent", "getui_channel", NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.enableLights(true);

        return channel;
    }

    private boolean isSetChannel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Opens an HTTP connection and decodes the body into a Bitmap; an IOException yields null, as
     * does data decodeStream cannot read.
     */
    public static Bitmap returnBitMap(String url) {
        Bitmap bitmap = null;

        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            // image could not be loaded
            return null;
        }
        return bitmap;
    }
}
