// Stand-in for the Getui push SDK's GTIntentService: the app's push service; the SDK starts it with a message's payload.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;


public abstract class GTIntentService extends IntentService {
    public static final String EXTRA_PAYLOAD = "payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
    }

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
