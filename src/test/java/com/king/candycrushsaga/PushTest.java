/*
 * Robolectric tests of the push path. ShadowPushNotificationSystem records each engine call as a
 * string. deliver sends the broadcast the way the push service would, then runs GCMIntentService
 * with the intent the receiver started. The tests check that a registration id reaches the engine
 * and becomes the push key, and that a message reaches the engine and shows a notification that
 * opens the activity.
 */
package com.king.candycrushsaga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.king.core.GCMIntentService;
import com.king.core.PushNotificationSystem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The shadow replaces both static methods of PushNotificationSystem in every test here, so nothing
 * beyond the recording runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ShadowPushNotificationSystem.class)
public class PushTest {
    @Implements(PushNotificationSystem.class)
    public static class ShadowPushNotificationSystem {
        /**
         * The list is static and shared by both tests, so setUp clears it before each one.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onNotificationReceived(String title, String text, String data) {
            // The three values are joined with slashes, so a test compares a single string per
            // call.
            calls.add("received " + title + "/" + text + "/" + data);
        }

        @Implementation
        protected static void onDeviceIdRegistered(String registrationId) {
            calls.add("registered " + registrationId);
        }
    }

    @Before
    public void setUp() {
        ShadowPushNotificationSystem.calls.clear();
    }

    /** Sends the broadcast as the push service does, then runs the service that the receiver started with it. */
    private static void deliver(Context context, Intent intent) {
        // The package restricts delivery to this app, and the category carries the package name as
        // the push service adds it.
        context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
        // Broadcasts are delivered on the main looper; idling it runs the receiver, which calls
        // startService.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them, so the next one must be
        // the intent the receiver redirected.
        Intent started = shadowOf((Application) context.getApplicationContext()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs on the service's worker thread, so the tests wait for its effects
        // with idleUntil instead of asserting at once.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void registrationIdBecomesThePushKey() throws Exception {
        CandyCrushSagaActivity activity = Engine.start();
        Object proxy = Engine.platformProxy(activity);
        // Starting the activity asks for registration, so the first started service is the
        // REGISTER request carrying the configured sender id.
        Intent request = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("YOUR_GCM_SENDER_ID", request.getStringExtra("sender"));

        // The service stores registration_id as regId and passes it to onDeviceIdRegistered.
        deliver(activity, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-7"));
        Engine.idleUntil(() -> !ShadowPushNotificationSystem.calls.isEmpty());

        // The push key read on the game thread is the registration id the service stored.
        assertEquals("device-7", Engine.call(proxy, "getPushKey"));
        assertEquals(List.of("registered device-7"), ShadowPushNotificationSystem.calls);
    }

    @Test
    public void pushMessageReachesTheEngineAndIsNotified() throws Exception {
        CandyCrushSagaActivity activity = Engine.start();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver(activity, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "New level").putExtra("text", "Come and play").putExtra("data", "level=5"));
        Engine.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        // Exactly one engine call is made, carrying the title, text and data extras.
        assertEquals(List.of("received New level/Come and play/level=5"), ShadowPushNotificationSystem.calls);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New level", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and play", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification opens the activity that the package's launch intent names.
        assertEquals(CandyCrushSagaActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
