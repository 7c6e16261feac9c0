/*
 * Playback operations and events of the player that GoogleAdVideoPlayerWithAdPlayback drives for
 * the SDK, and whose PlayerCallback events it relays back to the SDK.
 */
package com.king.googlead;

public interface VideoPlayer {

    int getCurrentPosition();

    int getDuration();

    void play();

    void pause();

    void stopPlayback();

    void setVideoPath(String url);

    void addPlayerCallback(PlayerCallback callback);

    void seekTo(int s);

    interface PlayerCallback {

        void onPlay();

        void onPause();

        void onResume();

        void onUrlRetrieved(String url);

        void onError();

        void onCompleted();
    }

}
