/*
 * Schedules and handles reminder alarms. setAlarm and cancelAlarm both build their PendingIntent
 * through alarmIntent, keyed by the alarm id, so the same id always refers to the same alarm. When
 * an alarm fires, the system starts this service, and onHandleIntent runs on the IntentService
 * worker thread. It sends a request to the stored URL and logs either the response code or the
 * failure. It then always posts a notification titled with the app's label that opens the launcher
 * activity.
 */
package com.king.core;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Self-help reminders: an alarm starts this service, which calls the self-help URL and shows the
 * message as a notification that opens the game.
 */
public class AlarmService extends IntentService {
    private static final String TAG = "FictionFactory:" + AlarmService.class.getSimpleName();
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_MESSAGE = "message";

    public AlarmService() {
        super("AlarmService");
    }

    /**
     * Sets the alarm of this id, replacing an earlier one, to go off at timeMillis.
     */
    public static void setAlarm(Context context, int id, String url, String message, long timeMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads timeMillis as wall-clock milliseconds since the epoch and wakes the
        // device if it is asleep when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, alarmIntent(context, id, url, message));
    }

    public static void cancelAlarm(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching compares the request code and Intent.filterEquals, which ignores
        // extras, so null url and message still find the alarm set with real ones.
        alarmManager.cancel(alarmIntent(context, id, null, null));
    }

    private static PendingIntent alarmIntent(Context context, int id, String url, String message) {
        Intent intent = new Intent(context, AlarmService.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_MESSAGE, message);
        // The request code id keeps alarms of different ids apart; FLAG_UPDATE_CURRENT replaces
        // the extras of an existing intent for the same id, so the alarm carries the latest url
        // and message.
        return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        try {
            // getResponseCode sends the default GET and waits for the status; the body is never
            // read.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Log.d(TAG, String.format("Selfhelp RPC %s: %d", url, connection.getResponseCode()));
            connection.disconnect();
        } catch (IOException e) {
            // A failed request is only logged; the notification below is still shown.
            Log.w(TAG, "Selfhelp RPC failed: " + url, e);
        }
        // The launch intent's component is the activity the notification opens.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Notifier.showNotification(this, launchIntent.getComponent().getClassName(),
                getApplicationInfo().loadLabel(getPackageManager()).toString(),
                intent.getStringExtra(EXTRA_MESSAGE));
    }
}
