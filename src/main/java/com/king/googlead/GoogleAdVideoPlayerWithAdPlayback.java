/*
 * Adapts a VideoPlayer to the IMA SDK's VideoAdPlayer interface, so the SDK can drive ad playback
 * and hear about playback events. init builds the VideoAdPlayer, whose load, play, pause and stop
 * calls go straight to the wrapped player. It also registers a PlayerCallback that relays play,
 * pause, resume, error and completion to the SDK's callbacks. The mIsAdDisplayed flag gates that
 * relay: loadAd, playAd and setAsDisplayed set it, and init and a relayed error or completion
 * clear it. getVideoAdPlayer stays null until init has run.
 */
package com.king.googlead;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class GoogleAdVideoPlayerWithAdPlayback {

    private VideoPlayer mVideoPlayer;
    private ViewGroup mAdUiContainer;
    private VideoAdPlayer mVideoAdPlayer;
    private ContentProgressProvider mContentProgressProvider;
    /**
     * Holds the callbacks the SDK registers through addCallback, and relayed events reach them in
     * registration order. The list allows duplicates, so a callback added twice gets each event
     * twice, and removeCallback drops only its first copy.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
    /**
     * While false, player events are not forwarded and getAdProgress reports the time as not
     * ready.
     */
    private boolean mIsAdDisplayed;
    /**
     * Written only by savePosition and read by restorePosition; init resets it to 0.
     */
    private int mSavedVideoPosition;
    private OnUrlRetrievedListener mOnUrlRetrievedListener;

    public interface OnUrlRetrievedListener {
        void onUrlRetrieved(String url);
    }

    /**
     * The player and listener are only stored here; no callback is registered with the player
     * until init runs.
     */
    public GoogleAdVideoPlayerWithAdPlayback(GoogleAdVideoPlayer videoPlayer, ViewGroup adUiContainer, OnUrlRetrievedListener onUrlRetrievedListener) {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
        mOnUrlRetrievedListener = onUrlRetrievedListener;
    }

    /**
     * Turns on event forwarding without going through loadAd or playAd, for example after a
     * relayed completion has cleared the flag.
     */
    public void setAsDisplayed(){
        this.mIsAdDisplayed = true;
    }

    /**
     * Resets the flag and the saved position before creating the SDK-facing player, so the first
     * callbacks from the new player start from a clean state.
     */
    public void init() {
        GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback INIT!!! ");
        this.mIsAdDisplayed = false;
        this.mSavedVideoPosition = 0;


        this.mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void loadAd(String mediaUriString) {
                mVideoPlayer.setVideoPath(mediaUriString);
                // The flag is set as soon as the source is assigned, so play, error and completion
                // events from this ad source are forwarded.
                mIsAdDisplayed = true;
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPlayback loadAd " + mediaUriString);
            }

            @Override
            public void playAd() {
                mIsAdDisplayed = true;
                mVideoPlayer.play();
                GoogleAdImplementationWrapper.log("Play!!! ");
            }

            @Override
            public void stopAd() {
                mVideoPlayer.stopPlayback();
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback stopAd!!! ");
            }

            @Override
            public void pauseAd() {
                mVideoPlayer.pause();
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback pauseAd!!! ");
            }

            @Override
            public void resumeAd() {
                // Resuming is treated the same as a fresh play: it sets the flag again and calls
                // play on the player.
                playAd();
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback resumeAd!!! ");
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.add(videoAdPlayerCallback);
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback addCallback!!! ");

            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback removeCallback!!! ");
            }


            @Override
            public VideoProgressUpdate getAdProgress() {
                // Reports not ready while no ad is flagged or while the duration is zero or
                // negative. Otherwise it returns the player's position and duration: for example,
                // position 5000 with duration 15000 gives an update of (5000, 15000).
                if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
            }
        };

        this.mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onUrlRetrieved(String url) {
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback onUrlRetrieved");
                // The URL is passed on whether or not an ad is flagged as displayed, and a null
                // listener is skipped.
                if (mOnUrlRetrievedListener != null) {
                    mOnUrlRetrievedListener.onUrlRetrieved(url);
                }
            }

            @Override
            public void onPlay() {
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback onPlay");
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPlay();
                    }
                }
            }

            @Override
            public void onPause() {
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback onPause");
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onResume() {
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback onResume ");
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onResume();
                    }
                }
            }

            @Override
            public void onError() {
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback onError");
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError();
                    }
                    // Clearing the flag after relaying means a later onCompleted for the same
                    // failed ad is not reported to the SDK as well.
                    mIsAdDisplayed = false;
                }

            }

            @Override
            public void onCompleted() {
                GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerWithAdPLayback onCompleted");
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        // The player's completion reaches the SDK as onEnded.
                        callback.onEnded();

                    }
                    mIsAdDisplayed = false;
                }
            }
        });
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public boolean getIsAdDisplayed() {
        return mIsAdDisplayed;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    /**
     * Stops the player but leaves mIsAdDisplayed as it is, so later player events are still
     * relayed if an ad was flagged.
     */
    public void forceStop() {
        mVideoPlayer.stopPlayback();
    }

    /**
     * The position is read before stopPlayback is called, so the saved value is the point where
     * playback was interrupted.
     */
    public void savePosition() {
        mSavedVideoPosition = mVideoPlayer.getCurrentPosition();
        mVideoPlayer.stopPlayback();
    }

    /**
     * Only seeks and does not start playback; with no savePosition since init, it seeks to 0.
     */
    public void restorePosition() {
        mVideoPlayer.seekTo(mSavedVideoPosition);
    }

}
