/*
 * Turns each pass-through message from the push SDK into a notification. The payload bytes are
 * read as UTF-8 JSON, and its title and content go to Notify.
 */
package com.getui.reactnativegetui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The app's push service: shows a received message, JSON {"title":..,"content":..}, as a notification. */
public class GetuiIntentService extends GTIntentService {
    private static final String TAG = "GetuiIntentService";

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        try {
            // optString gives an empty string for a missing key, so a payload without title or
            // content still notifies, with that part blank.
            JSONObject data = new JSONObject(new String(msg.getPayload(), StandardCharsets.UTF_8));
            Notify.getInstance(context).setNotification(data.optString("title"), data.optString("content"));
        } catch (JSONException e) {
            // A payload that is not JSON shows nothing and is only logged.
            Log.i(TAG, "push payload is not JSON", e);
        }
    }
}
