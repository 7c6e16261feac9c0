package com.king.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's (GCM) broadcasts, registration answers and push messages, and hands each one to
 * {@link GCMIntentService}.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // setClass keeps the action and extras, so the service gets the intent exactly as the push
        // service sent it.
        context.startService(intent.setClass(context, GCMIntentService.class));
    }
}
