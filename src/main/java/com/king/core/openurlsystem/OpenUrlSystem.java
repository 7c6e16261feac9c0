package com.king.core.openurlsystem;

/**
 * The engine's entry point for a URL that the game was opened with.
 */
public class OpenUrlSystem {
    /**
     * Declared native: the engine's native code implements it.
     */
    public static native void onURLOpen(String url);
}
