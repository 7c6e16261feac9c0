/*
 * Robolectric tests of scheduleSelfHelp and setHelpReceived, called through the platform proxy on
 * the game thread. A local HTTP server records each request it receives. Alarms are inspected
 * through ShadowAlarmManager, where a PendingIntent's request code is the alarm id, which these
 * tests expect to equal the help type. The tests fire an alarm and check its request and
 * notification, check the rescheduling limits per type, and check the empty-URL and cancel cases.
 */
package com.king.candycrushsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.king.core.AlarmService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SelfHelpTest {
    /**
     * The server's handler thread appends while the test thread reads, so the list has to be
     * thread-safe.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private CandyCrushSagaActivity activity;
    private Object proxy;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Port 0 binds a free port, which url reads back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the 200 response with no body, and close ends the exchange.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        activity = Engine.start();
        proxy = Engine.platformProxy(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without delay, so each test starts a new server on a new
        // port.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns the trigger time of the first alarm whose request code equals the type, or -1 when
     * no alarm of that type is scheduled.
     */
    private long alarmTime(int type) {
        return alarms.getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getRequestCode() == type)
                .mapToLong(ScheduledAlarm::getTriggerAtMs).findFirst().orElse(-1);
    }

    @Test
    public void scheduledHelpCallsTheUrlAndNotifiesOpeningTheGame() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        Engine.call(proxy, "scheduleSelfHelp", url("/selfhelp?type=0"), "Your lives are back", PlatformProxy.CMD_LIFE, 3600);
        // The clock does not move on its own, so 3600 seconds of delay put the alarm exactly
        // 3,600,000 ms after now.
        assertEquals(now + 3600 * 1000L, alarmTime(PlatformProxy.CMD_LIFE));

        // Firing only records the service start; the service is run by hand below.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The REGISTER request made at startup names a package but no component, so the filter
        // skips it and finds the alarm's intent.
        Intent started = shadowOf(activity.getApplication()).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent() != null)
                .findFirst().get();
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Engine.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        assertEquals(List.of("GET /selfhelp?type=0"), requests);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title is the application's label under test.
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your lives are back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.getSmallIcon() != null);
        assertEquals(CandyCrushSagaActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lifeHelpWaitsADayAndCollaborationHelpComesOnce() throws Exception {
        Engine.call(proxy, "scheduleSelfHelp", url("/life"), "life", PlatformProxy.CMD_LIFE, 60);
        long first = alarmTime(PlatformProxy.CMD_LIFE);
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        Engine.call(proxy, "scheduleSelfHelp", url("/life"), "life", PlatformProxy.CMD_LIFE, 60);
        // After 23 hours the second call leaves the first alarm untouched.
        assertEquals(first, alarmTime(PlatformProxy.CMD_LIFE));
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        Engine.call(proxy, "scheduleSelfHelp", url("/life"), "life", PlatformProxy.CMD_LIFE, 60);
        // After 25 hours in total a call schedules again, 60 seconds after the new now, so the
        // limit lies between 23 and 25 hours.
        assertEquals(ShadowSystem.currentTimeMillis() + 60 * 1000L, alarmTime(PlatformProxy.CMD_LIFE));

        Engine.call(proxy, "scheduleSelfHelp", url("/collab"), "collab", PlatformProxy.CMD_COLLAB, 60);
        long collab = alarmTime(PlatformProxy.CMD_COLLAB);
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        Engine.call(proxy, "scheduleSelfHelp", url("/collab"), "collab", PlatformProxy.CMD_COLLAB, 60);
        // Thirty days later, collaboration help is still not rescheduled; it is scheduled only
        // once.
        assertEquals(collab, alarmTime(PlatformProxy.CMD_COLLAB));
    }

    @Test
    public void emptyUrlSchedulesNothingAndHelpReceivedCancels() throws Exception {
        Engine.call(proxy, "scheduleSelfHelp", "", "life", PlatformProxy.CMD_LIFE, 60);
        // An empty URL schedules no alarm of that type.
        assertEquals(-1, alarmTime(PlatformProxy.CMD_LIFE));

        Engine.call(proxy, "scheduleSelfHelp", url("/life"), "life", PlatformProxy.CMD_LIFE, 60);
        Engine.call(proxy, "scheduleSelfHelp", url("/collab"), "collab", PlatformProxy.CMD_COLLAB, 60);
        // Help received for the life type returns 0 and cancels only that type's alarm; the
        // collaboration alarm stays.
        assertEquals(0, Engine.call(proxy, "setHelpReceived", 42L, PlatformProxy.CMD_LIFE));
        assertEquals(-1, alarmTime(PlatformProxy.CMD_LIFE));
        assertTrue(alarmTime(PlatformProxy.CMD_COLLAB) > 0);
    }
}
