/*
 * Tests for the SoundManager singleton and for ThrottledClickListener. The setUp method
 * initialises the manager and unmutes effects. It then reaches the private SoundPool by reflection
 * and reports two samples as loaded, so playback depends only on what each test loads. The effect
 * tests cover three cases: a loaded effect plays at once, an unloaded one is skipped, and a voice
 * plays after a delay. The mute flags are kept in the sound.file preferences and read back on
 * init.
 */
package com.oblario.coin.cn.main.feedback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.ixvirel.coin.cn.R;
import com.selvivo.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * The instance is shared by every test, which is why setUp re-runs init and clears the mute
     * flag each time.
     */
    private final SoundManager soundManager = SoundManager.getInstance();
    private ShadowSoundPool pool;

    @Before
    public void setUp() {
        soundManager.init(context);
        soundManager.setGamingSoundMute(false);
        // The shadow's notifyResourceLoaded stands in for the pool's load-complete callback, which
        // the manager uses to track what is playable.
        pool = shadowOf((SoundPool) ReflectionHelpers.getField(soundManager, "soundPool"));
        pool.notifyResourceLoaded(R.raw.sound_coin, true);
        pool.notifyResourceLoaded(R.raw.voice_3, true);
    }

    @Test
    public void loadedEffectsPlayAndVoicesComeLate() {
        soundManager.playEffect(SoundManager.SoundEffect.sound_coin);
        assertTrue(pool.wasResourcePlayed(R.raw.sound_coin));

        // not loaded yet: skipped
        soundManager.playEffect(SoundManager.SoundEffect.sound_plant);
        assertFalse(pool.wasResourcePlayed(R.raw.sound_plant));

        soundManager.playEffect(SoundManager.SoundEffect.voice_3);
        assertFalse(pool.wasResourcePlayed(R.raw.voice_3));
        // Voices are held back: voice_3 has not played at once but has played after the clock
        // moves on 700 ms.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertTrue(pool.wasResourcePlayed(R.raw.voice_3));
    }

    /** Finishes every load at once, as a device may for short samples. */
    @Implements(SoundPool.class)
    public static class ShadowQuickSoundPool extends ShadowSoundPool {
        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            // super.load assigns the sample id, and notifying right after it fires the load
            // callback before init has finished.
            int id = super.load(context, resId, priority);
            notifyResourceLoaded(resId, true);
            return id;
        }
    }

    @Test
    @Config(shadows = ShadowQuickSoundPool.class)
    public void anEffectLoadedDuringInitPlays() {
        ((List<?>) ReflectionHelpers.getField(soundManager, "loadedSoundIds")).clear();
        soundManager.init(context);
        pool = shadowOf((SoundPool) ReflectionHelpers.getField(soundManager, "soundPool"));
        soundManager.playEffect(SoundManager.SoundEffect.sound_plant);
        assertTrue(pool.wasResourcePlayed(R.raw.sound_plant));
    }

    @Test
    public void mutedEffectsAreNotPlayedAndTheFlagIsKept() {
        soundManager.setGamingSoundMute(true);
        soundManager.playEffect(SoundManager.SoundEffect.sound_coin);
        soundManager.playEffect(SoundManager.SoundEffect.voice_3);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertFalse(pool.wasResourcePlayed(R.raw.sound_coin));
        assertFalse(pool.wasResourcePlayed(R.raw.voice_3));

        // Muting writes the flag to storage, and a new init reads it back.
        assertTrue(Preferences.get("sound.file").getBoolean("gaming_sound_mute", false));
        soundManager.init(context);
        assertTrue(soundManager.isGamingSoundMuted());
    }

    @Test
    public void backgroundMusicLoopsAndItsMuteIsKept() {
        // Every data source reports a 1000 ms duration with no preparation delay, so the shadow
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Clearing the field lets the test read back the player that startBgm creates.
        ReflectionHelpers.setField(soundManager, "mediaPlayer", null);
        soundManager.startBgm(context, true);
        MediaPlayer player = ReflectionHelpers.getField(soundManager, "mediaPlayer");
        assertNotNull(player);
        assertTrue(player.isLooping());
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        // Music plays at a volume of 0.4; muting drops it to 0 and saves the flag.
        assertEquals(0.4f, shadowPlayer.getLeftVolume(), 0.001f);
        assertTrue(player.isPlaying());

        soundManager.setBackgroundMute(true);
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0.001f);
        assertTrue(Preferences.get("sound.file").getBoolean("background_mute", false));
        soundManager.pauseBgm();
        assertFalse(player.isPlaying());
        // Unmuting at the end keeps the saved background_mute flag from staying true.
        soundManager.setBackgroundMute(false);
    }

    @Test
    public void throttledClickRunsOnceThenWaits() {
        // A one-element array lets the lambda change the count.
        int[] runs = new int[1];
        View view = new View(context);
        view.setOnClickListener(new ThrottledClickListener(() -> runs[0]++));
        view.performClick();
        assertEquals(1, runs[0]);
        // The listener turns clicks off right after running the action and turns them back on 500
        // ms later.
        assertFalse(view.isClickable());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(view.isClickable());
    }
}
