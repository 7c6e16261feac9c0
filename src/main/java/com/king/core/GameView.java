package com.king.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's view. It owns the game thread, which runs the engine's frames, paced to the target
 * frame rate by sleeping when sleep in loop is on, and the runnables queued with runOnGameThread
 * between them.
 */
public class GameView extends View {
    private final GameThread mGameThread;

    public GameView(Context context, int nativeInstance) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mGameThread = new GameThread(nativeInstance);
    }

    public void runOnGameThread(Runnable runnable) {
        // Callable from any thread. Queued runnables run on the game thread before its next frame,
        // not while paused, and never after stop.
        mGameThread.mRunnables.add(runnable);
    }

    void setTargetFps(int fps) {
        // The field is volatile, so the game thread uses the new rate from its next frame.
        mGameThread.mTargetFps = fps;
    }

    void setUseSleepInLoop(boolean useSleepInLoop) {
        mGameThread.mUseSleepInLoop = useSleepInLoop;
    }

    void startGameThread() {
        mGameThread.start();
    }

    void setGameThreadPaused(boolean paused) {
        // The monitor guards mPaused, and notifyAll wakes the thread waiting in waitWhilePaused.
        synchronized (mGameThread) {
            mGameThread.mPaused = paused;
            mGameThread.notifyAll();
        }
    }

    void stopGameThread() {
        synchronized (mGameThread) {
            // Also wakes a paused thread so that it can end.
            mGameThread.mRunning = false;
            mGameThread.notifyAll();
        }
    }

    private static class GameThread extends Thread {
        final Queue<Runnable> mRunnables = new ConcurrentLinkedQueue<Runnable>();
        final int mNativeInstance;
        volatile int mTargetFps = 60;
        volatile boolean mUseSleepInLoop;
        /**
         * Both flags are read and written only under this thread's monitor.
         */
        boolean mPaused;
        boolean mRunning = true;

        GameThread(int nativeInstance) {
            super("GameThread");
            // As a daemon thread it does not keep the process alive.
            setDaemon(true);
            mNativeInstance = nativeInstance;
        }

        @Override
        public void run() {
            while (waitWhilePaused()) {
                // Drains the queue completely, including runnables added while it runs.
                for (Runnable runnable = mRunnables.poll(); runnable != null; runnable = mRunnables.poll()) {
                    runnable.run();
                }
                GameLib.onFrame(mNativeInstance);

                // With sleep in loop each frame is followed by a frame time of sleep; without it the
                // next frame follows at once.
                if (mUseSleepInLoop) {
                    // Nanoseconds per frame: at 60 fps, 1,000,000,000 / 60 = 16,666,666, a sleep
                    // of 16 ms and 666,666 ns. A zero or negative rate counts as 1 fps, a
                    // one-second sleep. The frame's own time is not subtracted.
                    long frameTime = 1000000000L / Math.max(1, mTargetFps);
                    try {
                        Thread.sleep(frameTime / 1000000L, (int) (frameTime % 1000000L));
                    } catch (InterruptedException e) {
                        // An interrupt ends the game thread.
                        return;
                    }
                } else {
                    // Without sleep, frames follow as fast as the engine returns.
                    Thread.yield();
                }
            }
        }

        private synchronized boolean waitWhilePaused() {
            while (mPaused && mRunning) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt while paused ends the game thread.
                    return false;
                }
            }
            return mRunning;
        }
    }
}
