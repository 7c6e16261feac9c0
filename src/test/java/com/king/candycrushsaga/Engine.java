package com.king.candycrushsaga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.king.core.GameLib;

import org.robolectric.Robolectric;

/**
 * Plays the engine in tests: starts the game activity, makes PlatformProxy the way the engine
 * does and calls its private methods on the game thread.
 */
public final class Engine {
    public static CandyCrushSagaActivity start() {
        // setup() takes the activity through create, start and resume, so the game thread is
        // running.
        return Robolectric.buildActivity(CandyCrushSagaActivity.class).setup().get();
    }

    public static Object platformProxy(CandyCrushSagaActivity activity) throws Exception {
        // PlatformProxy is built through its non-public constructor, taking the activity, as the
        // engine does.
        Constructor<PlatformProxy> constructor = PlatformProxy.class.getDeclaredConstructor(CandyCrushSagaActivity.class);
        constructor.setAccessible(true);
        return constructor.newInstance(activity);
    }

    /** Calls the named method of target on the game thread and returns its result. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // Only declared methods are searched, matched by name and argument count; with overloads
        // of equal count, whichever comes first is used.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return onGameThread(() -> method.invoke(target, args));
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs the call on the game thread and returns its result. */
    public static <T> T onGameThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        GameLib.mGameActivity.runOnGameThread(task);
        // Waits up to 5 s and throws TimeoutException if the game thread is paused or stopped. A
        // failure inside the call arrives wrapped in ExecutionException.
        return task.get(5, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. It does not fail when the condition never holds;
        // the caller's assertion reports that.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the last check left posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
