/*
 * Robolectric tests of the game activity, driven through Engine. ShadowGameLib replaces the native
 * frame call with a per-thread counter, so the game thread runs without the native library and its
 * frame rate can be measured. The tests cover the startup layout, the splash screen on the
 * engine's request, frame pacing and pausing, the back key, and listener forwarding.
 */
package com.king.candycrushsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;

import com.king.core.GameActivity;
import com.king.core.GameActivityListener;
import com.king.core.GameLib;
import com.king.tencent.GameActivityTencentListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * The shadow applies to every test in this class, so every game thread started here counts frames
 * instead of calling native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.ShadowGameLib.class)
public class GameActivityTest {
    @Implements(GameLib.class)
    public static class ShadowGameLib {
        /**
         * The map is keyed by thread and never cleared, so a test finds its own game thread's
         * counter instead of a total that includes threads from earlier tests.
         */
        static final Map<Thread, AtomicInteger> frames = new ConcurrentHashMap<>();

        @Implementation
        protected static void onFrame(int nativeInstance) {
            // computeIfAbsent is atomic on ConcurrentHashMap, so the first frame of a thread
            // creates exactly one counter.
            frames.computeIfAbsent(Thread.currentThread(), thread -> new AtomicInteger()).incrementAndGet();
        }
    }

    @Test
    public void startShowsSplashOverGameViewAndAddsTheManifestListener() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The mutable package info gets a signature before the activity starts, so the start has
        // one to log under the tag checked below.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName);
        info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };

        CandyCrushSagaActivity activity = Engine.start();

        ViewGroup frame = activity.getViewGroup();
        assertSame(frame, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The frame holds two children: the game view at index 0 and the splash at index 1, which
        // is drawn after it and so sits on top.
        assertEquals(2, frame.getChildCount());
        assertSame(activity.getGameView(), frame.getChildAt(0));
        assertEquals("SplashView", frame.getChildAt(1).getClass().getSimpleName());
        assertSame(activity, GameLib.mGameActivity);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("Android debug Hash Key: ")));

        // mListeners is private, so reflection reads it; exactly one listener means the activity
        // added only its own.
        Field listeners = GameActivity.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        List<?> added = (List<?>) listeners.get(activity);
        assertEquals(1, added.size());
        assertTrue(added.get(0) instanceof GameActivityTencentListener);
    }

    @Test
    public void splashIsRemovedAndShownAgainOnTheEnginesRequest() throws Exception {
        CandyCrushSagaActivity activity = Engine.start();
        Object proxy = Engine.platformProxy(activity);
        ViewGroup frame = activity.getViewGroup();

        Engine.call(proxy, "removeSplashScreen");
        // The proxy runs on the game thread and the view change reaches the main looper
        // afterwards, so the looper is idled until the change appears.
        Engine.idleUntil(() -> frame.getChildCount() == 1);
        assertEquals(1, frame.getChildCount());
        assertSame(activity.getGameView(), frame.getChildAt(0));

        // A second remove while no splash is shown must leave the layout intact; show then places
        // the splash back above the game view.
        Engine.call(proxy, "removeSplashScreen");
        Engine.call(proxy, "showSplashScreen");
        Engine.idleUntil(() -> frame.getChildCount() == 2);
        assertEquals(2, frame.getChildCount());
        assertSame(activity.getGameView(), frame.getChildAt(0));
    }

    @Test
    public void gameThreadPacesFramesAndPausesWithTheActivity() throws Exception {
        ActivityController<CandyCrushSagaActivity> controller =
                Robolectric.buildActivity(CandyCrushSagaActivity.class).setup();
        CandyCrushSagaActivity activity = controller.get();
        // At 10 fps with sleep in loop on, as this assertion expects, each frame is followed by a
        // 100 ms sleep, so the rate is close to 10 frames a second.
        Engine.call(Engine.platformProxy(activity), "setTargetFps", 10);
        // The callable returns the game thread itself, which is the key to its frame counter.
        AtomicInteger frames = ShadowGameLib.frames.get(Engine.onGameThread(Thread::currentThread));
        // The delta of 3 accepts 7 to 13 frames, allowing for frame time on top of the sleep and
        // for timer jitter.
        assertEquals(10, framesInOneSecond(frames), 3);

        activity.setUseSleepInLoop(false);
        // Without the sleep the loop only yields, so it runs far faster than 100 frames a second.
        assertTrue(framesInOneSecond(frames) > 100);

        controller.pause();
        // The 300 ms settle lets any frame in flight finish, so a paused thread adds at most one
        // frame.
        assertEquals(0, framesInOneSecond(frames), 1);
    }

    /**
     * Sleeping 300 ms first lets a rate change take effect; the count over the following 1000 ms
     * is the frame rate.
     */
    private static int framesInOneSecond(AtomicInteger frames) throws InterruptedException {
        Thread.sleep(300);
        int before = frames.get();
        Thread.sleep(1000);
        return frames.get() - before;
    }

    @Test
    public void backMinimizesInsteadOfQuitting() {
        CandyCrushSagaActivity activity = Engine.start();
        activity.onBackPressed();
        // The activity enables minimizing itself; only after it is turned off does the default
        // back handling finish the activity.
        assertFalse(activity.isFinishing());

        activity.setMinimizeInsteadOfForceQuit(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityEventsReachTheAddedListeners() {
        ActivityController<CandyCrushSagaActivity> controller =
                Robolectric.buildActivity(CandyCrushSagaActivity.class).setup();
        List<String> events = new ArrayList<>();
        controller.get().addListener(new GameActivityListener() {
            public void onGameActivityIntent(Intent intent) {
                events.add("intent " + intent.getAction());
            }

            public void onGameActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode);
            }

            public void onGameActivityResume() {
                events.add("resume");
            }

            public void onGameActivityDestroy() {
                events.add("destroy");
            }
        });

        // The listener is added after setup has already resumed the activity, so only the resume
        // below is recorded.
        controller.newIntent(new Intent("wakeup"));
        Intent request = new Intent("pick");
        controller.get().startActivityForResult(request, 7);
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().resume();
        controller.pause().stop().destroy();

        // A result of -1 is Activity.RESULT_OK; the events arrive in the order the calls were
        // made.
        assertEquals(List.of("intent wakeup", "result 7 -1", "resume", "destroy"), events);
    }
}
