/*
 * Keeps one shared libGDX AssetManager in a static field and routes every atlas and sound lookup
 * of this package through it. ensureLoaded creates the manager, registers it with Texture and
 * queues three atlases plus every sound path from SoundPlayer. update must then be polled until it
 * returns true before any get call succeeds. dispose releases listeners, then the background, font
 * and sound caches, then the manager, so a later ensureLoaded starts from nothing.
 */
package app.assets;

import util.Log;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader.BitmapFontParameter;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class Assets {
    /**
     * Per-step fade factors: multiplying a value by (1 - factor) three times, or twice, brings it
     * to 0.3. fadeLarge is about 0.331 because 0.669 cubed is 0.3. fadeSmall is about 0.452
     * because 0.548 squared is 0.3.
     */
    public static final float fadeLarge = 1 - (float) Math.pow(0.3f, 1 / 3d);
    public static final float fadeSmall = 1 - (float) Math.sqrt(0.3f);
    private static final BitmapFontParameter fontParams = new BitmapFontParameter();
    private static final TextureParameter textureParams = new TextureParameter();
    /**
     * Objects told to drop their asset references on dispose. dispose does not clear this array,
     * so each listener is released again on every later dispose.
     */
    private static final Array<Releasable> listeners = new Array<>();
    static private AssetManager manager = null;

    static {
        textureParams.magFilter = textureParams.minFilter =
                TextureFilter.Linear;
        fontParams.minFilter = fontParams.maxFilter = TextureFilter.Linear;
    }

    static public TextureAtlas getMenuAtlas() {
        return Assets.getAtlas("atlas/ui.atlas");
    }

    static public TextureAtlas getPauseAtlas() {
        return Assets.getAtlas("atlas/ui.atlas");
    }

    static public TextureAtlas getGameAtlas() {
        return Assets.getAtlas("atlas/game.atlas");
    }

    public static synchronized void dispose() {
        // With no manager there is nothing to release, so a second dispose does nothing.
        if (manager == null) {
            return;
        }
        for (Releasable listener : listeners) {
            listener.release();
        }
        BackgroundManager.disposeAll();
        // These caches hold regions and Sound objects fetched from the manager, so they are
        // cleared before the manager frees those assets.
        DigitFont.reset();
        TextRenderer.reset();
        SoundPlayer.reset();
        try {
            manager.dispose();
        } catch (Exception ex) {
            Log.error(Assets.class, "Dispose AssetManager error", ex);
        }
        manager = null;
        Texture.setAssetManager(null);
    }

    static public TextureAtlas getEffectAtlas() {
        return Assets.getAtlas("atlas/effect.atlas");
    }

    static public TextureAtlas getLevelAtlas() {
        return Assets.getAtlas("atlas/game.atlas");
    }

    static public TextureAtlas getBoardAtlas() {
        return Assets.getAtlas("atlas/game.atlas");
    }

    static public TextureAtlas getHudAtlas() {
        return Assets.getAtlas("atlas/game.atlas");
    }

    static public Sound getSound(String resourceName) {
        // Throws if the manager is null or the sound has not finished loading, so callers rely on
        // update having returned true.
        return manager.get(resourceName, Sound.class);
    }

    static public TextureAtlas getAtlas(String resourceName) {
        return manager.get(resourceName, TextureAtlas.class);
    }

    static public TextureAtlas getButtonAtlas() {
        return Assets.getAtlas("atlas/ui.atlas");
    }

    public static synchronized void createManager() {
        Texture.setAssetManager(manager = new AssetManager());
    }

    public static void preloadAtlases() {
        Assets.loadAtlas("atlas/ui.atlas");
        Assets.loadAtlas("atlas/game.atlas");
        Assets.loadAtlas("atlas/effect.atlas");
        SoundPlayer.preloadSounds();
    }

    public static void loadSound(String resourceName) {
        manager.load(resourceName, Sound.class);
    }

    public static void loadAtlas(String resourceName) {
        manager.load(resourceName, TextureAtlas.class);
    }

    /**
     * Textures made here bypass the manager, so the caller owns them and must dispose them itself.
     */
    public static Texture loadTexture(String resourceName) {
        final Texture texture = new Texture(Gdx.files.internal(resourceName));
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        return texture;
    }

    public static Texture loadTextureFormat(String s, Format format) {
        // The false argument turns off mipmaps, and the format lets callers pick a smaller pixel
        // layout such as RGB565.
        final Texture texture = new Texture(Gdx.files.internal(s), format,
                false);
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        return texture;
    }

    static TextureAtlas getFontAtlas() {
        return Assets.getAtlas("atlas/game.atlas");
    }

    public static synchronized void addListener(Releasable listener) {
        // Compares by identity, so registering the same object twice keeps one entry.
        if (!listeners.contains(listener, true)) {
            listeners.add(listener);
        }
    }

    public static synchronized void ensureLoaded() {
        if (Assets.manager == null) {
            Assets.createManager();
            Assets.preloadAtlases();
        }
    }

    static public TextureAtlas getTitleAtlas() {
        return Assets.getAtlas("atlas/ui.atlas");
    }

    static public TextureAtlas getIconAtlas() {
        return Assets.getAtlas("atlas/ui.atlas");
    }

    static public boolean update() {
        return manager.update();
    }
}
