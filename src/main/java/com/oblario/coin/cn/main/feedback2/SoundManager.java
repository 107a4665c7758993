/*
 * Plays a looping background track through one MediaPlayer and short effects through one
 * SoundPool, all held by a single shared instance. init reads the saved mute flags, requests audio
 * focus, and starts loading every effect, recording each pool id under its enum name. The load
 * listener records ids as they finish, and playEffect plays only names whose id has finished
 * loading. startBgm creates the player once. The prepared and playRequested fields then decide
 * whether resumeBgm and pauseBgm act on the player or only record the intent. Mute choices are
 * written to the "sound.file" preferences so the next init restores them.
 */
package com.oblario.coin.cn.main.feedback2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.oblario.coin.cn.common.utils.TimeUtils;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Preferences;
import com.selvivo.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.Autopilot;

public class SoundManager {

    private final static String TAG = SoundManager.class.getSimpleName();
    /**
     * Set by onMediaPrepared and never cleared in this class.
     */
    private boolean prepared = false;
    private boolean backgroundMuted = false;
    private boolean gamingSoundMuted = false;
    private final Preferences soundConfig = Preferences.get("sound.file");

    /**
     * Maps an enum name to the SoundPool sample id returned by load; filled only by init.
     */
    private final Map<String, Integer> soundIds = new HashMap<>();

    public enum SoundEffect{
        voice_1,
        voice_2,
        voice_3,
        voice_4,
        voice_5,
        voice_6,
        voice_7,
        voice_8,
        voice_9,
        voice_10,
        voice_11,
        voice_12,
        dailynotification,
        sound_allspeedup,
        sound_button,
        sound_coin,
        sound_diamond,
        sound_harvest,
        sound_openredpacket,
        sound_plant,
        sound_redpacket,
        sound_showingot,
        sound_showpackage,
        sound_showreward,
        sound_speedup;
    }

    /**
     * Sample ids reported by the load listener; playEffect checks membership here, so a sound
     * requested before its load completes is silently skipped.
     */
    private final List<Integer> loadedSoundIds = new ArrayList<>();
    private AudioManager audioManager;

    /**
     * Pending wish to start the track. onMediaPrepared consumes it, and pauseBgm clears it while
     * the player is not yet prepared.
     */
    private boolean playRequested;

    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;

    /**
     * Acts only once a player exists. GAIN restarts the track only while the app is in the
     * foreground, full LOSS stops the track and gives up focus, and transient LOSS pauses it.
     * Other codes, such as a loss where ducking is allowed, fall through and change nothing.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (mediaPlayer == null) {
                return;
            }

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (TimeUtils.isAppForeground(AppFramework.getContext())) {
                        mediaPlayer.start();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    mediaPlayer.stop();
                    audioManager.abandonAudioFocus(audioFocusListener);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mediaPlayer.pause();
                    break;
            }
        }
    };

    private SoundManager() {
    }

    private static final SoundManager INSTANCE = new SoundManager();

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the track only if a start was requested. It clears the request so that a repeated
     * prepare does not start the track again.
     */
    private void onMediaPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (playRequested && this.mediaPlayer != null) {
            this.mediaPlayer.start();
            playRequested = false;
        }

    }

    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status){
        Logger.debug(TAG, "soundPool onLoadComplete() sampleId="+sampleId);
        loadedSoundIds.add(sampleId);
    }

    public void init(Context context) {
        backgroundMuted = soundConfig.getBoolean("background_mute", false);
        gamingSoundMuted = soundConfig.getBoolean("gaming_sound_mute", false);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        // Focus is requested at init for the music stream, before any track exists, so focus
        // changes received before startBgm hit the null check in the listener.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Up to 10 streams can play at once; 0 is the quality argument.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        // Attached before the loads, so a sample that finishes at once is still recorded.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(soundPool, sampleId, status));
        // load returns an id at once with priority 1, but the sound is playable only after the
        // listener adds that id.
        soundIds.put(SoundEffect.sound_allspeedup.name(), soundPool.load(context, R.raw.sound_allspeedup, 1));
        soundIds.put(SoundEffect.sound_button.name(), soundPool.load(context, R.raw.sound_button, 1));
        soundIds.put(SoundEffect.sound_coin.name(), soundPool.load(context, R.raw.sound_coin, 1));
        soundIds.put(SoundEffect.sound_diamond.name(), soundPool.load(context, R.raw.sound_diamond, 1));
        soundIds.put(SoundEffect.sound_harvest.name(), soundPool.load(context, R.raw.sound_harvest, 1));
        soundIds.put(SoundEffect.sound_openredpacket.name(), soundPool.load(context, R.raw.sound_openredpacket, 1));
        soundIds.put(SoundEffect.sound_plant.name(), soundPool.load(context, R.raw.sound_plant, 1));
        soundIds.put(SoundEffect.sound_redpacket.name(), soundPool.load(context, R.raw.sound_redpacket, 1));
        soundIds.put(SoundEffect.sound_showreward.name(), soundPool.load(context, R.raw.sound_showreward, 1));
        soundIds.put(SoundEffect.sound_speedup.name(), soundPool.load(context, R.raw.sound_speedup, 1));
        soundIds.put(SoundEffect.sound_showingot.name(), soundPool.load(context, R.raw.sound_showingot, 1));
        soundIds.put(SoundEffect.sound_showpackage.name(), soundPool.load(context, R.raw.sound_showpackage, 1));
        soundIds.put(SoundEffect.voice_1.name(), soundPool.load(context, R.raw.voice_1, 1));
        soundIds.put(SoundEffect.voice_2.name(), soundPool.load(context, R.raw.voice_2, 1));
        soundIds.put(SoundEffect.voice_3.name(), soundPool.load(context, R.raw.voice_3, 1));
        soundIds.put(SoundEffect.voice_4.name(), soundPool.load(context, R.raw.voice_4, 1));
        soundIds.put(SoundEffect.voice_5.name(), soundPool.load(context, R.raw.voice_5, 1));
        soundIds.put(SoundEffect.voice_6.name(), soundPool.load(context, R.raw.voice_6, 1));
        soundIds.put(SoundEffect.voice_7.name(), soundPool.load(context, R.raw.voice_7, 1));
        soundIds.put(SoundEffect.voice_8.name(), soundPool.load(context, R.raw.voice_8, 1));
        soundIds.put(SoundEffect.voice_9.name(), soundPool.load(context, R.raw.voice_9, 1));
        soundIds.put(SoundEffect.voice_10.name(), soundPool.load(context, R.raw.voice_10, 1));
        soundIds.put(SoundEffect.voice_11.name(), soundPool.load(context, R.raw.voice_11, 1));
        soundIds.put(SoundEffect.voice_12.name(), soundPool.load(context, R.raw.voice_12, 1));
        soundIds.put(SoundEffect.dailynotification.name(), soundPool.load(context, R.raw.dailynotification, 1));

    }

    /**
     * The play wish is recorded before the existence check. A second call only updates the flag,
     * which is read later by onMediaPrepared and resumeBgm.
     */
    public void startBgm(Context context, boolean shouldPlay) {
        this.playRequested = shouldPlay;
        if (mediaPlayer != null) {
            return;
        }
        // The track is chosen from a remote config value. The default "slow_old_flower_bgm"
        // selects bgm_old, and any other returned value selects bgm_new.
        mediaPlayer = MediaPlayer.create(context, (Autopilot.getInstance().getTopic("topic-8451ztyna")).getAndActivate("bgm","slow_old_flower_bgm").equals("slow_old_flower_bgm") ? R.raw.bgm_old : R.raw.bgm_new);

        // create returns null on failure. mediaPlayer then stays null, so a later startBgm call
        // tries again.
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setLooping(true);
        // Both channels are set to 0.4, or to 0 when muted, so muting keeps the track playing
        // silently.
        mediaPlayer.setVolume(backgroundMuted ? 0f : 0.4f, backgroundMuted ? 0f : 0.4f);
        mediaPlayer.setOnPreparedListener(mp -> onMediaPrepared(mp));
        // MediaPlayer.create returns a player that is already prepared.
        onMediaPrepared(mediaPlayer);
    }


    /**
     * Checks run in order: effects muted, name unknown, sample not yet loaded, then a remote
     * switch. For example, voice_3 passes the first three checks, is dropped if the switch returns
     * "none", and otherwise plays after 700 ms. The mute flag is read before the delay, so muting
     * during those 700 ms does not stop it.
     */
    public void playEffect(SoundEffect name) {
        if(gamingSoundMuted){
            return;
        }
        if(!soundIds.containsKey(name.name())){
            return;
        }
        if(!loadedSoundIds.contains(soundIds.get(name.name()))){
            return;
        }

        // The default "reward" means suppression happens only when the config explicitly returns
        // "none", and only for voice_ names and sound_showpackage.
        if((Autopilot.getInstance().getTopic("topic-8451ztyna")).getAndActivate("audio_feedback_status","reward").equals("none") && (name.name().contains("voice_") || (name.name()).equals("sound_showpackage"))){
            return;
        }

        if(name.name().contains("voice_")){
            ThreadUtils.postDelayed(() -> playEffectDirect(name), 700);
        } else {
            playEffectDirect(name);
        }
    }

    private void playEffectDirect(SoundEffect name) {
        // Full volume on both channels, priority 1, loop 0 (played once), normal rate 1.
        soundPool.play(soundIds.get(name.name()).intValue(), 1f, 1f, 1, 0, 1f);
    }

    /**
     * Without a player the call returns before saving, so a mute chosen before startBgm is neither
     * applied nor stored.
     */
    public void setBackgroundMute(boolean mute) {
        if (mediaPlayer == null) {
            return;
        }

        backgroundMuted = mute;
        soundConfig.putBoolean("background_mute", mute);
        mediaPlayer.setVolume(mute ? 0f : 0.4f, mute ? 0f : 0.4f);

    }

    /**
     * Takes effect on the next playEffect call; sounds already playing or delayed voices already
     * queued are unaffected.
     */
    public void setGamingSoundMute(boolean mute){
        gamingSoundMuted = mute;
        soundConfig.putBoolean("gaming_sound_mute", mute);
    }

    public boolean isBackgroundMuted() {
        return backgroundMuted;
    }

    public boolean isGamingSoundMuted(){
        return gamingSoundMuted;
    }

    /**
     * Returns if there is no player or the track is already playing. Before preparation it only
     * marks a start request for onMediaPrepared.
     */
    public void resumeBgm() {
        if (mediaPlayer == null || mediaPlayer.isPlaying()) {
            return;
        }

        if (prepared) {
            mediaPlayer.start();
        } else {
            playRequested = true;
        }
    }

    public void pauseBgm() {
        // Returns if there is no player. Once prepared, it also returns when the track is not
        // playing.
        if (mediaPlayer == null || (prepared && !mediaPlayer.isPlaying())) {
            return;
        }

        if (prepared) {
            mediaPlayer.pause();
        } else {
            // Before preparation, pausing means cancelling any pending start request.
            playRequested = false;
        }
    }
}
