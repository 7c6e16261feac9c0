/*
 * Drives MusicManager by method name through Engine.call and checks the MediaPlayer objects it
 * creates under Robolectric. setUp makes every data source report a 1000 ms duration and records
 * each created player in order, so player() reads the newest one. Audio focus changes are replayed
 * through the listener of the last focus request. Tests cover the cache file written on load, play
 * counts and looping, stop and release per handle, suspend and resume, volume with pan and focus,
 * and device output queries.
 */
package com.king.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.king.candycrushsaga.Engine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
    /**
     * Filled in creation order by the create listener set in setUp; JUnit makes a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Context context;
    private AudioManager audioManager;
    private MusicManager music;

    @Before
    public void setUp() throws Exception {
        // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay, and the provider
        // answers for any data source, so no source has to be registered first.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        context = Engine.start();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        music = new MusicManager();
    }

    /** Calls MusicManager as the engine does, on the game thread, then runs what it posted to the UI thread. */
    private Object call(String name, Object... args) throws Exception {
        Object result = Engine.call(music, name, args);
        Engine.idleUntil(() -> true);
        return result;
    }

    /**
     * Throws IndexOutOfBoundsException if no player has been created yet.
     */
    private ShadowMediaPlayer player() {
        return shadowOf(players.get(players.size() - 1));
    }

    /** Changes audio focus as the system does, on the UI thread. */
    private void changeFocus(int focusChange) throws InterruptedException {
        // Needs a focus request to exist already, made by playing music first; otherwise there is
        // no request whose listener can be read.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(focusChange);
        Engine.idleUntil(() -> true);
    }

    @Test
    public void loadWritesTheCacheFileReusesOneOfTheSameSizeAndGivesNewHandles() throws Exception {
        // The cache file name is the asset path with '/' turned into '_': music/theme.mp3 is
        // written as music_theme.mp3 in the cache dir.
        int first = (Integer) call("loadMusic", "music/theme.mp3", new byte[] { 1, 2, 3 });
        File cached = new File(context.getCacheDir(), "music_theme.mp3");
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(cached.toPath()));

        // Same path with data of the same length (3 bytes) keeps the existing file content, yet
        // the returned handle still differs.
        int second = (Integer) call("loadMusic", "music/theme.mp3", new byte[] { 7, 8, 9 });
        assertNotEquals(first, second);
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(cached.toPath()));

        // A 2-byte payload differs in size from the 3-byte file, so this time the file is
        // rewritten.
        call("loadMusic", "music/theme.mp3", new byte[] { 4, 5 });
        assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void playCountRunsDownOnCompletionThenStops() throws Exception {
        int handle = (Integer) call("loadMusic", "a.mp3", new byte[] { 1 });
        call("playMusic", handle, 2, false, 1f);
        assertEquals(State.STARTED, player().getState());
        assertFalse(players.get(0).isLooping());
        assertTrue((Boolean) call("isMusicPlaying", handle));

        // Each completion uses up one play. With a count of 2, the player is still STARTED after
        // the first completion and reaches END after the second.
        player().invokeCompletionListener();
        assertEquals(State.STARTED, player().getState());
        player().invokeCompletionListener();
        assertEquals(State.END, player().getState());
        assertFalse((Boolean) call("isMusicPlaying", handle));
    }

    @Test
    public void playCountZeroLoops() throws Exception {
        int handle = (Integer) call("loadMusic", "a.mp3", new byte[] { 1 });
        // A play count of 0 means loop, so the player is set looping instead of counting
        // completions.
        call("playMusic", handle, 0, false, 1f);
        assertTrue(players.get(0).isLooping());
    }

    @Test
    public void stopStopsOnlyThePlayingHandleAndReleaseForgetsTheHandle() throws Exception {
        int playing = (Integer) call("loadMusic", "a.mp3", new byte[] { 1 });
        int other = (Integer) call("loadMusic", "b.mp3", new byte[] { 2 });
        call("playMusic", playing, 0, false, 1f);

        // Stopping a handle that is not playing leaves the current player running.
        call("stopMusic", other);
        assertEquals(State.STARTED, player().getState());
        // Releasing the playing handle forgets it, so isMusicPlaying answers false for it even
        // though its player is still STARTED.
        call("releaseMusic", playing);
        assertFalse((Boolean) call("isMusicPlaying", playing));
        assertEquals(State.STARTED, player().getState());

        // player() is now the new player for other, and stopMusic on the playing handle ends it.
        call("playMusic", other, 0, false, 1f);
        call("stopMusic", other);
        assertEquals(State.END, player().getState());
    }

    @Test
    public void suspendThenResumePlaysTheSameMusicAgain() throws Exception {
        int handle = (Integer) call("loadMusic", "a.mp3", new byte[] { 1 });
        call("playMusic", handle, 0, false, 1f);
        ShadowMediaPlayer suspended = player();

        // suspend ends the player outright; resume builds a fresh player for the same handle and
        // starts it.
        call("suspend");
        assertEquals(State.END, suspended.getState());
        call("resume");
        assertNotEquals(suspended, player());
        assertEquals(State.STARTED, player().getState());
        assertTrue((Boolean) call("isMusicPlaying", handle));
    }

    @Test
    public void volumePanAndFocusSetTheChannelVolumes() throws Exception {
        int handle = (Integer) call("loadMusic", "a.mp3", new byte[] { 1 });
        call("playMusic", handle, 0, false, 0.8f);
        // Pan 0.5 with volume 0.8 scales the left channel to 0.8 × 0.5 = 0.4, while the right
        // keeps 0.8.
        call("setPan", 0.5f);
        assertEquals(0.4f, player().getLeftVolume(), 1e-6);
        assertEquals(0.8f, player().getRightVolume(), 1e-6);

        // Ducking scales both channels by 1/16: 0.4 / 16 = 0.025 and 0.8 / 16 = 0.05.
        changeFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.025f, player().getLeftVolume(), 1e-6);
        assertEquals(0.05f, player().getRightVolume(), 1e-6);

        // Transient loss mutes the channels; GAIN then restores the panned 0.4 and 0.8, so the pan
        // setting survives focus changes.
        changeFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(0f, player().getRightVolume(), 1e-6);

        changeFocus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.4f, player().getLeftVolume(), 1e-6);
        assertEquals(0.8f, player().getRightVolume(), 1e-6);

        // Permanent loss ends the player and clears the playing state, unlike the transient cases
        // above.
        changeFocus(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(State.END, player().getState());
        assertFalse((Boolean) call("isMusicPlaying", handle));
    }

    @Test
    public void deviceVolumeAndSpeaker() throws Exception {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        // The expected value keeps the integer division: if max were 15, max / 2 is 7 and the
        // answer is 7/15, not 0.5.
        assertEquals((float) (max / 2) / max, (Float) call("getHardwareOutputVolume"), 1e-6);

        // With neither a wired headset nor A2DP on, output counts as the device speaker; turning
        // on either one makes it false.
        assertTrue((Boolean) call("isUsingDeviceSpeaker"));
        audioManager.setWiredHeadsetOn(true);
        assertFalse((Boolean) call("isUsingDeviceSpeaker"));
        audioManager.setWiredHeadsetOn(false);
        audioManager.setBluetoothA2dpOn(true);
        assertFalse((Boolean) call("isUsingDeviceSpeaker"));
    }
}
