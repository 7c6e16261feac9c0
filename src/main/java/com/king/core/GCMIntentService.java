package com.king.core;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The service that handles the push service's (GCM) registration answers and push messages, handed on by
 * {@link GCMBroadcastReceiver}.
 */
public class GCMIntentService extends IntentService {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * The registration id of this device, empty until the push service has answered.
     */
    public static String regId = "";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * Asks the push service for a registration id; the answer comes to this service.
     */
    public static void register(Context context, String senderId) {
        // The REGISTER request goes to the push service's package. The broadcast PendingIntent in
        // "app" identifies this app, and "sender" names the sender id.
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER")
                .setPackage("com.google.android.gsf")
                .putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0))
                .putExtra("sender", senderId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            // An answer without registration_id leaves the earlier regId in place and tells the
            // engine nothing.
            if (registrationId != null) {
                regId = registrationId;
                PushNotificationSystem.onDeviceIdRegistered(registrationId);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            // The engine is told first, then the notification is shown; a message without title or
            // text is still passed on.
            PushNotificationSystem.onNotificationReceived(title, text, intent.getStringExtra("data"));
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // The notification opens the manifest's launcher activity.
            Notifier.showNotification(this, launchIntent.getComponent().getClassName(), title, text);
        }
    }
}
