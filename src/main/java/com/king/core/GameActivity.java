/*
 * Holds the Java side of the game's activity. A subclass's own onCreate must call onCreate(Bundle,
 * int) with the native instance. That call publishes the activity in GameLib, builds the GameView,
 * lets the subclass add listeners, sets the content unless there is a splash screen, and starts
 * the game thread. Resume unpauses the thread, pause pauses it and destroy stops it. Intents,
 * results, resumes and destroys are forwarded to the listeners in the order they were added.
 */
package com.king.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: creates the game view and its game thread, and hands its events to the
 * added listeners.
 */
public abstract class GameActivity extends Activity {
    /**
     * Listeners are never removed, and one added twice is called twice per event.
     */
    private final List<GameActivityListener> mListeners = new ArrayList<GameActivityListener>();
    private GameView mGameView;
    /**
     * Read only inside onCreate, so it must be set before the subclass calls onCreate(Bundle,
     * int).
     */
    private boolean mHasSplashScreen;
    /**
     * Kept here because a call before onCreate has no view to reach; onCreate passes the stored
     * value on.
     */
    private boolean mUseSleepInLoop;
    private boolean mMinimizeInsteadOfForceQuit;

    /**
     * Not an override; the native instance goes to the game thread, which passes it to
     * GameLib.onFrame every frame.
     */
    protected void onCreate(Bundle savedInstanceState, int nativeInstance) {
        super.onCreate(savedInstanceState);
        // Static code such as WebViewHelper reaches the activity only through these fields, so the
        // most recently created activity replaces any earlier one.
        GameLib.mGameActivity = this;
        GameLib.mActivity = this;

        mGameView = new GameView(this, nativeInstance);
        mGameView.setUseSleepInLoop(mUseSleepInLoop);
        // The hook runs after the view exists, so getGameView and runOnGameThread work inside it,
        // and before the thread starts.
        addCustomGameListeners();
        // A subclass with a splash screen lays out the game view itself.
        if (!mHasSplashScreen) {
            setContentView(mGameView);
        }
        mGameView.startGameThread();
    }

    /**
     * Hook for subclasses to add their listeners once the game view exists.
     */
    protected void addCustomGameListeners() {
    }

    public void addListener(GameActivityListener listener) {
        mListeners.add(listener);
    }

    public GameView getGameView() {
        return mGameView;
    }

    public void runOnGameThread(Runnable runnable) {
        mGameView.runOnGameThread(runnable);
    }

    public void setTargetFps(int fps) {
        mGameView.setTargetFps(fps);
    }

    public void setUseSleepInLoop(boolean useSleepInLoop) {
        mUseSleepInLoop = useSleepInLoop;
        // Before onCreate the view is null; the flag is applied there instead.
        if (mGameView != null) {
            mGameView.setUseSleepInLoop(useSleepInLoop);
        }
    }

    public void setHasSplashScreen(boolean hasSplashScreen) {
        mHasSplashScreen = hasSplashScreen;
    }

    public void setMinimizeInsteadOfForceQuit(boolean minimizeInsteadOfForceQuit) {
        mMinimizeInsteadOfForceQuit = minimizeInsteadOfForceQuit;
    }

    @Override
    public void onBackPressed() {
        if (mMinimizeInsteadOfForceQuit) {
            // The task goes to the background without finishing, so the game thread is only paused
            // by onPause, not stopped.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (GameActivityListener listener : mListeners) {
            listener.onGameActivityIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (GameActivityListener listener : mListeners) {
            listener.onGameActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unpausing before the listeners run means work they queue with runOnGameThread is picked
        // up without waiting.
        mGameView.setGameThreadPaused(false);
        for (GameActivityListener listener : mListeners) {
            listener.onGameActivityResume();
        }
    }

    @Override
    protected void onPause() {
        // The thread checks the flag only between frames, so a frame already running still
        // completes.
        mGameView.setGameThreadPaused(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The thread sees mRunning false at its next loop check and exits; runnables still queued
        // are not run.
        mGameView.stopGameThread();
        for (GameActivityListener listener : mListeners) {
            listener.onGameActivityDestroy();
        }
        super.onDestroy();
    }
}
