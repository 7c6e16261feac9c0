/*
 * Posts a local notification that opens a named activity when tapped. It uses the default sound,
 * lights and vibration, leaving vibration out when the permission is missing. The small icon comes
 * from the manifest entry of the service named com.king.core.AlarmService, or from the app icon,
 * and the text also appears in expanded big-text form. Every call uses notification id 11, so a
 * new notification replaces the previous one.
 */
package com.king.core;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class Notifier {
    static final private String TAG = "FictionFactory:" + Notifier.class.getSimpleName();


    static public void showNotification(Context context, String activityClassName, String contentTitle, String contentText) {
        // All defaults; XOR clears only the vibrate bit.
        int defaultNotification = Notification.DEFAULT_ALL;

        if(!hasVibratePermission(context)) {
            defaultNotification ^= Notification.DEFAULT_VIBRATE;
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setDefaults(defaultNotification)
                .setContentTitle(contentTitle)
                .setContentText(contentText);

        Class<?> activityClass;
        try {
            // If the activity class cannot be loaded, nothing is posted at all.
            activityClass = Class.forName(activityClassName);
        } catch (Exception e) {
            Log.v(TAG, "Could not find class name. Notification ignored.");
            return;
        }

        try {
            ComponentName serviceName = new ComponentName(context.getPackageName(), "com.king.core.AlarmService");
            PackageManager pm = context.getPackageManager();
            ServiceInfo info = pm.getServiceInfo(serviceName, PackageManager.GET_META_DATA);
            // A zero icon on the service entry falls back to the app icon. If both are zero, no
            // small icon is set, and a missing service entry only prints a stack trace.
            int iconId = info.icon != 0 ? info.icon : context.getApplicationInfo().icon;
            if (iconId != 0) {
                builder.setSmallIcon(iconId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This is the intent that should be fired when you press the notification
        Intent resultIntent = new Intent(context, activityClass);
        // Together these flags bring an existing instance of the activity to the front and deliver
        // the intent to it, instead of stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(),
                0,
                resultIntent,
                0);
        builder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle style =
                new NotificationCompat.BigTextStyle();
        style.bigText(contentText);
        builder.setStyle(style);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(11, builder.build());
    }

    private static boolean hasVibratePermission(Context context) {
        String permission = Manifest.permission.VIBRATE;
        // checkCallingOrSelfPermission also counts the app's own permissions.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
