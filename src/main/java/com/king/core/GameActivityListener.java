package com.king.core;

import android.content.Intent;

/**
 * Receives the game activity's events; listeners are added with GameActivity.addListener.
 */
public interface GameActivityListener {
    /**
     * Every added listener gets each event, in the order the listeners were added.
     */
    void onGameActivityIntent(Intent intent);

    void onGameActivityResult(int requestCode, int resultCode, Intent data);

    void onGameActivityResume();

    void onGameActivityDestroy();
}
