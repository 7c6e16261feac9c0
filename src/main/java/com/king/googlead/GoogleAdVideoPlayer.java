/*
 * Drives ad playback on the VideoView supplied by VideoAdViews and reports playback events to
 * every registered PlayerCallback. A three-value state lets play tell a fresh start, reported as
 * onPlay, from a resume after pause, reported as onResume. The completion and error listeners set
 * the state back to STOPPED before notifying callbacks, so the next play reports onPlay again.
 * setVideoPath leaves the view untouched and only hands the URL to the callbacks.
 */
package com.king.googlead;

import android.media.MediaPlayer;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.List;

public class GoogleAdVideoPlayer implements VideoPlayer
{
    private enum PlaybackState { STOPPED, PAUSED, PLAYING }
    /**
     * Callbacks are notified in the order they were added; add does not check for duplicates, so a
     * callback added twice is called twice per event.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<PlayerCallback>( 1 );

    private MyVideoView mVideoView;
    private MediaController mMediaController;
    private PlaybackState mPlaybackState;
    VideoAdViews mVideoAdViews;

    public GoogleAdVideoPlayer( VideoAdViews videoViews)
    {
        mVideoView = videoViews.getVideoView();
        mVideoAdViews = videoViews;

        mMediaController = new MediaController( videoViews.getContext() );
        mMediaController.setAnchorView( mVideoView );
        mPlaybackState = PlaybackState.STOPPED;

        // Listen for when the video finishes.
        mVideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion( MediaPlayer mediaPlayer )
            {
                // The player is reset after each finished video, and the view's surface holder is
                // set as its display again.
                mediaPlayer.reset();
                mediaPlayer.setDisplay( mVideoView.getHolder() );

                mPlaybackState = PlaybackState.STOPPED;

                for ( final PlayerCallback callback : mVideoPlayerCallbacks )
                    callback.onCompleted();
            }
        } );

        mVideoView.setOnErrorListener( new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError( MediaPlayer mp, int what, int extra )
            {
                mPlaybackState = PlaybackState.STOPPED;

                GoogleAdImplementationWrapper.log("MediaPlayer Error: " + what);

                // no need to decide what error, just call all interested parties
                for (final PlayerCallback callback : mVideoPlayerCallbacks)
                    callback.onError();

                return true; // If true, onCompletion not called.
            }
        } );
    }

    @Override
    public void play()
    {
        GoogleAdImplementationWrapper.log("GoogleAdVideoPlayer PLAY");

        // ask for focus before calling .start()
        mVideoAdViews.requestVideoFocus();

        mVideoView.start();
        mVideoView.playMusic();
        // When the state is already PLAYING, no callback fires, so a repeated play is silent.
        switch ( mPlaybackState )
        {
            case STOPPED:
                for ( final PlayerCallback callback : mVideoPlayerCallbacks )
                    callback.onPlay();

                break;

            case PAUSED:
                for ( final PlayerCallback callback : mVideoPlayerCallbacks )
                    callback.onResume();

                break;

            default:
                break;
        }
        mPlaybackState = PlaybackState.PLAYING;
    }

    @Override
    public void stopPlayback()
    {
        mVideoView.stopPlayback();
        // Unlike pause, this notifies no callback, and the next play reports onPlay.
        mPlaybackState = PlaybackState.STOPPED;
    }

    @Override
    public void pause()
    {
        mVideoView.pause();
        mPlaybackState = PlaybackState.PAUSED;
        for ( final PlayerCallback callback : mVideoPlayerCallbacks )
            callback.onPause();
    }

    @Override
    public void addPlayerCallback( PlayerCallback callback )
    {
        mVideoPlayerCallbacks.add( callback );
    }

    @Override
    public void setVideoPath(String videoUrl)
    {
        // The URL is not loaded into the view here; the callbacks receive it and decide what to
        // play.
        for (final PlayerCallback callback : mVideoPlayerCallbacks)
        {
            callback.onUrlRetrieved(videoUrl);
        }
    }

    @Override
    public int getDuration()
    {
        return mVideoView.getDuration();
    }

    @Override
    public void seekTo(int videoPosition)
    {
        // ask for focus before calling .seekTo()
        mVideoAdViews.requestVideoFocus();

        mVideoView.seekTo(videoPosition);
        // After the seek, playback is resumed and playMusic is called as in play, but the playback
        // state and callbacks are left unchanged.
        mVideoView.resume();
        mVideoView.playMusic();
    }

    @Override
    public int getCurrentPosition()
    {
        return mVideoView.getCurrentPosition();
    }
}
