/*
 * Plays one music track at a time for the game from byte buffers cached as files, with volume, pan
 * and Android audio-focus handling. loadMusic writes each buffer into the cache directory and
 * returns an integer handle mapped to that file. playMusic, stopMusic, suspend and resume post
 * their work to the UI thread, where a single MediaPlayer is built for each play and released on
 * stop or suspend. Reads and writes of the player, the handle map and the playing-file state
 * happen under mMediaPlayerSynchronize. System focus changes come back through the listener as
 * volume states or a full stop.
 */
package com.king.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MusicManager {
	
	/**
	 * Handles start at 1 and only grow, so the -1 that loadMusic returns on failure never matches
	 * a real handle.
	 */
	private int mNextMusicHandleId = 1;
	private SparseArray<File> mMusicHandles = new  SparseArray<File>();
	
	private File mCurrentPlayingMusicFile;
	/**
	 * -1 means looping forever and 0 means the final pass is playing. Otherwise it is the number
	 * of extra passes after the current one: playCount 3 stores 2, and the completion listener
	 * restarts twice, giving three plays in all.
	 */
	private int mCurrentPlayingMusicPlayCountLeft;
	
	private MediaPlayer mMediaPlayer;
	private Object mMediaPlayerSynchronize = new Object();
	/**
	 * Read at construction, so GameLib.mGameActivity must already be set when a MusicManager is
	 * created.
	 */
	private Context mContext = GameLib.mGameActivity.getApplicationContext();
	
	/**
	 * The last focus state is kept here so that setVolumeStatus can reapply it when it is called
	 * with a null status.
	 */
	private VolumeStatus mVolumeStatus = VolumeStatus.NORMAL;
	
	private boolean mIsMusicEnabled;
	private float mVolume = 1;
	private float mPan = 0;
	private float mLeftChannelVolume = 1;
	private float mRightChannelVolume = 1;	
	
	private AudioManager mAudioManager = 
		(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	
	private enum VolumeStatus
	{
		NORMAL,
		QUIET,
		OFF
	}
	
	/**
	 * Maps system focus changes onto playback. Regaining focus restores NORMAL, a permanent loss
	 * stops the track and forgets it, a transient loss mutes, and a duckable loss turns the volume
	 * down. Each action is posted to the UI thread.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = 
		new AudioManager.OnAudioFocusChangeListener() {
		
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Log.i("FictionFactory", "Gained audio focus!");
				setVolumeStatusOnUiThread(VolumeStatus.NORMAL, null);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				Log.i("FictionFactory", "Lost audio focus!");
				mIsMusicEnabled = false;
				stopMusicOnUiThread();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				Log.i("FictionFactory", "Lost audio focus temporarily, silencing music!");
				setVolumeStatusOnUiThread(VolumeStatus.OFF, null);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				Log.i("FictionFactory", "Lost audio focus temporarily, reducing volume!");
				setVolumeStatusOnUiThread(VolumeStatus.QUIET, null);
			} else{
				Log.i("FictionFactory", "Unknown audio focus change event!");
			}
		}
	}; 
	
	public MusicManager()
	{		
		mIsMusicEnabled = !mAudioManager.isMusicActive();
	}

	/**
	 * Slashes become underscores so the name is a single file in the cache directory, e.g.
	 * "music/theme.mp3" becomes "music_theme.mp3". A cached file with the same length as the
	 * buffer is reused without rewriting; one of any other length is deleted and rewritten. An
	 * IOException leaves the handle at -1.
	 */
	public int loadMusic(String fileName, byte[] buffer)
	{
		int handle = -1;
		synchronized(mMediaPlayerSynchronize)
		{
			String noSlashes = fileName.replace('/', '_');
			File mp3File = new File(mContext.getCacheDir(), noSlashes);
			
			if(mp3File.exists())
			{
				// Only the length is compared with the buffer, not the contents.
				if(mp3File.length() != buffer.length)
				{
					mp3File.delete();
				}
			}
			
			try
			{
				if(mp3File.createNewFile())
				{
					FileOutputStream outputStream = new FileOutputStream(mp3File);
					try
					{
						outputStream.write(buffer);
					}
					finally
					{
						outputStream.close();
					}
				}
				// Each successful call gets a fresh handle and a new File object, even when the
				// same name was loaded before.
				mMusicHandles.put(mNextMusicHandleId, mp3File);
				handle = mNextMusicHandleId++;
			}
			catch (IOException e) 
			{
			}
		}
		return handle;
	}
	
	public void playMusic(int handle, int playCount, boolean isSuspended, float volume)
	{
		synchronized(mMediaPlayerSynchronize)
		{
			// The volume is stored before the switch, so the new player picks it up when it is
			// built later on the UI thread.
			setVolume(volume);
			
			final File file = mMusicHandles.get(handle);
			
			playMusicOnUiThread(file, playCount, isSuspended);
		}
	}
	
	public void releaseMusic(int handle)
	{
		synchronized(mMediaPlayerSynchronize)
		{
			// Removing a handle does not delete the cached file or stop a track that is playing
			// from it.
			mMusicHandles.remove(handle);
		}
	}
	
	public void stopMusic(int handle)
	{
		synchronized(mMediaPlayerSynchronize)
		{
		    // Compared by reference, so only the File object registered under this handle matches.
		    // Another handle loaded from the same name does not.
		    if(mCurrentPlayingMusicFile == mMusicHandles.get(handle))
			{
				stopMusicOnUiThread();
			}
		}
	}
	
	public boolean isMusicPlaying(int handle)
	{
		synchronized(mMediaPlayerSynchronize)
		{
			// The null check keeps an unknown handle, for which get returns null, from reporting
			// true while nothing is playing.
			return mCurrentPlayingMusicFile != null && mCurrentPlayingMusicFile == mMusicHandles.get(handle);
		}
	}
	
	/**
	 * If another app is playing music, this only clears the flag. Otherwise, when suspend has
	 * released the player but a track is still remembered, the track restarts from the beginning.
	 * A remaining count of 0 (the last pass) becomes 1 so it plays once, because 0 would mean
	 * looping forever; -1 passes through as looping.
	 */
	public void resume()
	{
		synchronized(mMediaPlayerSynchronize)
		{
			// Turn off own music player sound in favor or music player
			if (mAudioManager.isMusicActive()) {
				mIsMusicEnabled	= false;
			} else if (mMediaPlayer == null) {
				if (mCurrentPlayingMusicFile != null) {
					int loopCount = mCurrentPlayingMusicPlayCountLeft;
					if(mCurrentPlayingMusicPlayCountLeft == 0)
					{
						loopCount = 1;
					}
					playMusicOnUiThread(mCurrentPlayingMusicFile, loopCount, false);
				}
			}
		}
	}
	
	
	public void suspend()
	{
	    // The player is released but mCurrentPlayingMusicFile is kept, which is what lets resume
	    // restart the track.
	    pauseMusicOnUiThread();
	}
	
	public void setVolume(float volume)
	{
	    mVolume = volume;
	    SetChannelVolume();
	    setVolumeOnUiThread(mLeftChannelVolume, mRightChannelVolume);
	}
	
	public void setPan(float pan)
	{
	    mPan = pan;
	    SetChannelVolume();
	    setVolumeOnUiThread(mLeftChannelVolume, mRightChannelVolume);
	}
	
	/**
	 * Pan lowers only the opposite channel. With volume 0.8 and pan 0.5, left is 0.8*(1-0.5)=0.4
	 * and right is 0.8*(1+0)=0.8; with pan -0.5, left is 0.8 and right is 0.4.
	 */
	private void SetChannelVolume()
	{
		mLeftChannelVolume = mVolume * (1.0f-Math.max(0.0f, mPan));
	    mRightChannelVolume = mVolume * (1.0f+Math.min(mPan, 0.0f));
	}
	
	/**
	 * The channel values are captured when the task is posted, so later changes to the fields do
	 * not affect this update. If no player exists when it runs, nothing happens.
	 */
	private void setVolumeOnUiThread(final float leftChannelVolume, final float rightChannelVolume)
	{
		GameLib.mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				synchronized(mMediaPlayerSynchronize)
				{
					if(mMediaPlayer != null)
					{
						mMediaPlayer.setVolume(leftChannelVolume, rightChannelVolume);
					}
				}
			}
		});
	}
	
	private void playMusicOnUiThread(final File file, final int playCount, final boolean isSuspended)
	{
		GameLib.mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				playMusic(file, playCount, isSuspended);
			}
		});
	}
	
	/**
	 * Runs on the UI thread and always stops the previous track first. The file is recorded even
	 * when suspended, so resume can start it later without anything being opened now. Focus is
	 * requested only after start succeeds. Either caught exception stops playback and clears the
	 * recorded file.
	 */
	private void playMusic(final File file, final int playCount, final boolean isSuspended)
	{
		synchronized(mMediaPlayerSynchronize)
		{
			stopMusic();
			
			FileInputStream streamToPlay = null;
			boolean isFileOpen = false;
			try
			{
				mCurrentPlayingMusicFile = file;
				if (!isSuspended)
				{
					streamToPlay = new FileInputStream(file);
					isFileOpen = true;
						
					mMediaPlayer = new MediaPlayer();
					SetChannelVolume();
					// Applies the channel volumes to the new player and resets the focus state to
					// NORMAL for every new track.
					setVolumeStatus(VolumeStatus.NORMAL, null);
					mMediaPlayer.setDataSource(streamToPlay.getFD());

					if (playCount <= 0)
					{
						mMediaPlayer.setLooping(true);	
						mCurrentPlayingMusicPlayCountLeft = -1;
					}
					else
					{
						mCurrentPlayingMusicPlayCountLeft = playCount - 1;
						mMediaPlayer.setLooping(false);
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
									synchronized(mMediaPlayerSynchronize)
									{
										if(mCurrentPlayingMusicPlayCountLeft > 0){
											mCurrentPlayingMusicPlayCountLeft--;
											mp.seekTo(0);
											mp.start();
										}else{
											// After the last pass this releases the player,
											// abandons focus and clears the file, so
											// isMusicPlaying turns false.
											stopMusic();
										}
									}
								}												
							});	
					}
					
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					
					requestAudioFocus();
				}
			}
			catch (IllegalStateException e)
			{
				Log.w("FictionFactory", "playMp3(): " + e.toString());
				stopMusic();
			}
			catch (IOException e)
			{
				Log.w("FictionFactory", "playMp3(): " + e.toString());
				stopMusic();
			}
			finally
			{
				// The flag prevents closing a stream that was never opened, as when the track is
				// suspended or the FileInputStream constructor threw.
				if (isFileOpen)
				{
					try
					{
						streamToPlay.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}
	
	private void setVolumeStatusOnUiThread(final VolumeStatus status, final Float gameVolume)
	{
		GameLib.mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				setVolumeStatus(status, gameVolume);
			}
		});
	}

	/**
	 * A non-null gameVolume replaces the game volume first, and a null status reapplies the stored
	 * one. With a player, mVolume is lowered only while the channel volumes are computed: QUIET
	 * caps it at 0.05 (0.8 becomes 0.05, 0.02 stays 0.02) and OFF gives 0. Without a player, only
	 * the fields change.
	 */
	private void setVolumeStatus(VolumeStatus status, Float gameVolume)
	{
		synchronized(mMediaPlayerSynchronize)
		{
			if(gameVolume != null)
			{
				mVolume = gameVolume;
			}
			
			float volume = mVolume;
			if(status == null)
			{
				status = mVolumeStatus;
			}
			else
			{
				mVolumeStatus = status;
			}
			
			if(mMediaPlayer != null)
			{
				if(status == VolumeStatus.QUIET)
				{
					mVolume = Math.min(0.05f, volume);
				}
				else if(status == VolumeStatus.OFF)
				{
					mVolume = 0;
				}
				SetChannelVolume();
				mMediaPlayer.setVolume(mLeftChannelVolume, mRightChannelVolume);
				// The game's own volume stays for when focus comes back.
				mVolume = volume;
			}
		}
	}
	
	private void pauseMusicOnUiThread()
	{
		GameLib.mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				pauseMusic();
			}
		});
	}
	
	/**
	 * The player is released rather than paused, so any restart begins at the start of the track.
	 * An IllegalStateException is logged, and the player is still nulled and focus abandoned.
	 */
	private void pauseMusic()
	{
		synchronized(mMediaPlayerSynchronize)
		{
			if (mMediaPlayer != null)
			{
				try
				{
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					mMediaPlayer.release();
				}
				catch (IllegalStateException e)
				{
					Log.w("FictionFactory", "stopMp3(): " + e.toString());
				}
				mMediaPlayer = null;
				
				abandonAudioFocus();
			}
		}
	}
	
	private void stopMusicOnUiThread()
	{
		GameLib.mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				stopMusic();
			}
		});
	}
	
	/**
	 * Differs from pauseMusic only by forgetting the current file, which stops resume from
	 * restarting it.
	 */
	private void stopMusic()
	{
		synchronized(mMediaPlayerSynchronize)
		{
			pauseMusic();			
			mCurrentPlayingMusicFile = null;
		}
	}
	    
    private void abandonAudioFocus()
    {
        synchronized (mMediaPlayerSynchronize) {
        	// Abandon audio focus
            Log.i("FictionFactory", "abandonAudioFocus");
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }
	    
    /**
     * Registers the focus listener for the music stream and reports whether focus was granted at
     * once.
     */
    private boolean requestAudioFocus()
    {
        synchronized (mMediaPlayerSynchronize) {
        	// Request audio focus for playback
            Log.i("FictionFactory", "requestAudioFocus");
            int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
        		// Use the music stream.
        		AudioManager.STREAM_MUSIC,
        		// Request permanent focus.
        		AudioManager.AUDIOFOCUS_GAIN);


            return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
    } 
	    
	/**
	 * Ratio of the music stream's current index to its maximum, e.g. 7 of 15 gives about 0.467.
	 */
	public float getHardwareOutputVolume()
	{
		synchronized(mMediaPlayerSynchronize)
		{
			float current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			return current / max;
		}
	}
	
	/**
	 * Reports the built-in speaker unless a wired headset or Bluetooth A2DP output is on; no other
	 * output routes are checked.
	 */
	public boolean isUsingDeviceSpeaker()
	{
		synchronized(mMediaPlayerSynchronize)
		{
			boolean isUsingDeviceSpeaker = true;

	    	if (mAudioManager.isWiredHeadsetOn())
	    		isUsingDeviceSpeaker = false;

	    	if (mAudioManager.isBluetoothA2dpOn())
	    		isUsingDeviceSpeaker = false;

			return isUsingDeviceSpeaker;
		}
	}
}
