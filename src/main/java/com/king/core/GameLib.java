package com.king.core;

import android.app.Activity;
import android.util.Log;

/**
 * The game's shared state on the Java side: the running game activity, set when it is created,
 * and the log that the platform code writes to.
 */
public class GameLib {
    /**
     * Both point at the same activity. They are set in GameActivity.onCreate and null until then.
     */
    public static GameActivity mGameActivity;
    public static Activity mActivity;

    /**
     * Writes to the Android log at info level.
     */
    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * The engine's frame: called on the game thread once a frame with the native instance.
     */
    static native void onFrame(int nativeInstance);
}
