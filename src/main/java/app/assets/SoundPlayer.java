/*
 * Plays short sound effects from the shared AssetManager and one looping streamed music track
 * chosen by ID. Effect IDs are mapped to paths that preloadSounds queues through Assets, and
 * getSound fetches each Sound once and caches it. playSound plays a given ID at most once until
 * clearPlayed empties the played set. Music is created directly with Gdx.audio rather than through
 * the manager. currentMusicId records the wanted track even while music is switched off, so
 * restartMusic and resumeMusic can rebuild it later.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;
import app.game.GameContext;

public class SoundPlayer {
    public static final int MUS_MAIN = 0, MUS_TIME = 3, MUS_ARCADE = 1,
        MUS_LOSE = 4, MUS_WIN = 5;
    static public final int SND_BUTTON1 = 16, SND_BUTTON2 = 17, SND_LOCKED = 18,
        SND_COMING_SOON = 19, SND_SCORE_APPEAR = 20, SND_STARS_APPEAR = 21;
    static public final int SND_READY_GO = 32, SND_BEGIN = 33,
        SND_LEVEL_UP = 34, SND_LEVEL_COMPLETE = 35, SND_NO_MORE_MATCHES = 36,
        SND_OUT_OF_MOVES = 37, SND_OUT_OF_TIME = 38, SND_SHUFFLE = 40,
        SND_FLIP = 42, SND_WARNING = 43, SND_BONUS = 44, SND_OBJECT_FELL = 45;
    static public final int SND_MATCH_3 = 48, SND_MATCH_MORE = 49,
        SND_ADD_LIGHTNING = 50, SND_ADD_FLAME = 51, SND_ADD_HYPER = 52,
        SND_EFFECT_LIGHTNING = 53, SND_EFFECT_FLAME = 54, SND_EFFECT_HYPER = 55,
        SND_EFFECT_CRACKER = 56, SND_EFFECT_CLOCK = 57;
    static public final int SND_CHAIN_BREAK = 72, SND_ICE_BREAK = 73,
        SND_ICE_FREEZE = 74, SND_BOX_BREAK = 75;
    static public final int SND_GOOD = 64, SND_PERFECT = 65, SND_AWESOME = 66,
        SND_SPECTACULAR = 67, SND_UNBELIEVABLE = 68;
    private static final IntMap<String> soundPaths = new IntMap<>(128, 1);
    private static final IntMap<String> musicPaths = new IntMap<>(8, 1);
    private static int currentMusicId = -1;
    /**
     * Set of IDs played since the last clearPlayed. Only the keys are read.
     */
    private static IntMap<Object> playedSounds = new IntMap<>(128, 1);
    /**
     * Cache of Sound objects owned by the AssetManager. They are only dropped here, never disposed
     * by this class.
     */
    private static IntMap<Sound> sounds = new IntMap<>(128, 1);
    private static Music music;
    /**
     * stopMusic sets this when it interrupts a playing track. Only reset clears it, so resumeMusic
     * restarts music after any stop that caught it playing.
     */
    private static boolean musicWasPlaying;

    static {
        soundPaths.put(SND_BUTTON1, "sound/button1.ogg");
        soundPaths.put(SND_BUTTON2, "sound/button2.ogg");
        soundPaths.put(SND_LOCKED, "sound/locked.ogg");
        soundPaths.put(SND_COMING_SOON, "sound/coming_soon.ogg");
        soundPaths.put(SND_SCORE_APPEAR, "sound/score_appear.ogg");
        soundPaths.put(SND_STARS_APPEAR, "sound/stars_appear.ogg");

        soundPaths.put(SND_READY_GO, "sound/ready_go.ogg");
        soundPaths.put(SND_BEGIN, "sound/begin.ogg");
        soundPaths.put(SND_LEVEL_UP, "sound/level_up.ogg");
        soundPaths.put(SND_LEVEL_COMPLETE, "sound/level_complete.ogg");
        soundPaths.put(SND_NO_MORE_MATCHES, "sound/no_more_matches.ogg");
        soundPaths.put(SND_OUT_OF_MOVES, "sound/out_of_moves.ogg");
        soundPaths.put(SND_OUT_OF_TIME, "sound/out_of_time.ogg");
        soundPaths.put(SND_SHUFFLE, "sound/shuffle.ogg");
        soundPaths.put(SND_FLIP, "sound/flip.ogg");
        soundPaths.put(SND_WARNING, "sound/warning.ogg");
        soundPaths.put(SND_BONUS, "sound/bonus.ogg");
        soundPaths.put(SND_OBJECT_FELL, "sound/object_fell.ogg");

        soundPaths.put(SND_MATCH_3, "sound/match_3.ogg");
        soundPaths.put(SND_MATCH_MORE, "sound/match_more.ogg");
        soundPaths.put(SND_ADD_LIGHTNING, "sound/add_lightning.ogg");
        soundPaths.put(SND_ADD_FLAME, "sound/add_flame.ogg");
        soundPaths.put(SND_ADD_HYPER, "sound/add_hyper.ogg");

        soundPaths.put(SND_EFFECT_LIGHTNING, "sound/effect_lightning.ogg");
        soundPaths.put(SND_EFFECT_FLAME, "sound/effect_flame.ogg");
        soundPaths.put(SND_EFFECT_HYPER, "sound/effect_hyper.ogg");
        soundPaths.put(SND_EFFECT_CRACKER, "sound/effect_cracker.ogg");
        soundPaths.put(SND_EFFECT_CLOCK, "sound/effect_clock.ogg");

        soundPaths.put(SND_CHAIN_BREAK, "sound/chain_break.ogg");
        soundPaths.put(SND_ICE_BREAK, "sound/ice_break.ogg");
        soundPaths.put(SND_ICE_FREEZE, "sound/ice_freeze.ogg");
        soundPaths.put(SND_BOX_BREAK, "sound/box_break.ogg");

        soundPaths.put(SND_GOOD, "sound/good.ogg");
        soundPaths.put(SND_PERFECT, "sound/perfect.ogg");
        soundPaths.put(SND_AWESOME, "sound/awesome.ogg");
        soundPaths.put(SND_SPECTACULAR, "sound/spectacular.ogg");
        soundPaths.put(SND_UNBELIEVABLE, "sound/unbelievable.ogg");

        musicPaths.put(MUS_MAIN, "music/main.ogg");
        musicPaths.put(MUS_ARCADE, "music/arcade.ogg");
        musicPaths.put(MUS_TIME, "music/time.ogg");
        musicPaths.put(MUS_LOSE, "music/lose.ogg");
        musicPaths.put(MUS_WIN, "music/win.ogg");
    }

    private static Music createMusic(int id) {
        // Music objects are streamed from the file and not tracked by the manager, so this class
        // disposes each one it replaces or stops.
        Music music = Gdx.audio.newMusic(Gdx.files.internal(musicPaths.get(id)));
        music.setLooping(true);
        return music;
    }

    static synchronized void reset() {
        // Assets.dispose calls this before the manager frees the sounds, so no cached reference
        // outlives them. The next getSound fetches each sound again.
        sounds.clear();
        currentMusicId = -1;
        if (music != null) {
            music.dispose();
            music = null;
        }
        musicWasPlaying = false;
    }

    private static Sound getSound(int id) {
        Sound sound = sounds.get(id);
        if (sound != null) {
            return sound;
        }
        // Needs the manager to have finished loading this path.
        sound = Assets.getSound(soundPaths.get(id));
        sounds.put(id, sound);
        return sound;
    }

    static void preloadSounds() {
        for (String path : soundPaths.values()) {
            Assets.loadSound(path);
        }
    }

    public static synchronized void stopMusic() {
        if (music != null) {
            // A track that is not playing does not set the flag.
            if (music.isPlaying()) {
                musicWasPlaying = true;
            }
            music.dispose();
            music = null;
        }
    }

    public static synchronized void playMusic(int id) {
        // A repeat of the current ID does nothing, even when no music object exists after
        // stopMusic or with music off. restartMusic or resumeMusic is needed to hear it again.
        if (currentMusicId != id) {
            if (music != null) {
                music.dispose();
                music = null;
            }
            if (GameContext.saveState.musicOn) {
                music = createMusic(id);
                music.play();
            }
            // Recorded even when music is off, so turning music on and calling restartMusic plays
            // the right track.
            currentMusicId = id;
        }
    }

    public static void playSound(int id) {
        if (GameContext.saveState.soundOn) {
            // Repeated requests for one ID between two clearPlayed calls produce one playback.
            if (!playedSounds.containsKey(id)) {
                Sound sound = getSound(id);
                sound.play();
                playedSounds.put(id, Boolean.TRUE);
            }
        }
    }

    public static void clearPlayed() {
        if (playedSounds.size > 0) {
            playedSounds.clear();
        }
    }

    public static synchronized void resumeMusic() {
        if (musicWasPlaying && GameContext.saveState.musicOn) {
            if (music != null) {
                music.dispose();
                music = null;
            }
            // If no track was ever chosen, this falls back to MUS_MAIN, whose ID is 0.
            if (currentMusicId == -1) {
                currentMusicId = 0;
            }
            music = createMusic(currentMusicId);
            music.play();
        }
    }

    public static synchronized void restartMusic() {
        // Disposes and recreates the track even when it is the same one, so playback starts from
        // the beginning.
        if (music != null) {
            music.dispose();
            music = null;
        }
        if (GameContext.saveState.musicOn) {
            if (currentMusicId == -1) {
                currentMusicId = 0;
            }
            music = createMusic(currentMusicId);
            music.play();
        }
    }
}
