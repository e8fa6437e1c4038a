/*
 * Draws a full-screen background image that cross-fades when the chosen ID changes and can be
 * dimmed toward black. It keeps two slots: the current texture with currentBgId, and the one shown
 * before it with pendingId. Switching back to the previous ID swaps the slots instead of loading
 * again. Each render frame selects the ID, advances the fade and dim amounts by frame time, then
 * draws the old image opaque with the new one on top. lastBgId survives disposeAll, so the next
 * render reloads the last background.
 */
package app.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.IntMap;
import graphics.BatchClipper;

public class BackgroundManager {
    /**
     * Only IDs 0, 2, 3, 4, 5, 8, 10 and 11 have images.
     */
    private static final IntMap<String> bgPaths = new IntMap<>(16, 1);
    private static int currentBgId = -1, lastBgId = -1, pendingId = -1;

    static {
        bgPaths.put(0, "bg/0.jpg");
        bgPaths.put(2, "bg/2.jpg");
        bgPaths.put(3, "bg/3.jpg");
        bgPaths.put(4, "bg/4.jpg");
        bgPaths.put(5, "bg/5.jpg");
        bgPaths.put(8, "bg/8.jpg");
        bgPaths.put(10, "bg/10.jpg");
        bgPaths.put(11, "bg/11.jpg");
    }

    private static TextureRegion bgRegion, previousRegion;
    private static float fadeProgress, alpha;

    /**
     * Maps a stage (1-7) to its background ID.
     * Returns -1 for any other stage.
     */
    public static final int mapStageToBg(int stage) {
        switch (stage) {
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 2;
            case 4:
                return 8;
            case 5:
                return 10;
            case 6:
                return 11;
            case 7:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Cycles through backgrounds 2, 3, 4 and 5, one step per level.
     */
    public static final int cycleBgForLevel(int level) {
        // Level 1 gives 2, level 4 gives 5, and level 5 wraps back to 2.
        return (level - 1) % 4 + 2;
    }

    private static void resetFade() {
        // Starting at 0.2 rather than 0 makes the new image partly visible on its first frame. At
        // one unit per second the fade then ends after 0.8 seconds.
        fadeProgress = .2f;
    }

    static void disposeAll() {
        disposeRegion(previousRegion);
        disposeRegion(bgRegion);
        // lastBgId is kept so render can reload the last background after the textures are gone.
        pendingId = currentBgId = -1;
        previousRegion = bgRegion = null;
    }

    public static void disposeCurrent() {
        disposeRegion(previousRegion);
        pendingId = -1;
        previousRegion = null;
    }

    private static void disposeRegion(TextureRegion region) {
        if (region != null) {
            region.getTexture().dispose();
        }
    }

    public static void render(SpriteBatch batch, float alpha) {
        final int bgId = currentBgId == -1 && lastBgId != -1 ? lastBgId : currentBgId;
        renderBackground(batch, bgId, alpha);
    }

    public static void renderBackground(SpriteBatch batch, int bgId, float alpha) {
        if (bgId != -1) {
            selectBackground(bgId);
            advanceFade();
            advanceAlpha(alpha);
            drawBlended(batch);
        }
    }

    private static void drawBlended(SpriteBatch batch) {
        BatchClipper.begin(batch);
        // alpha here is a dim amount: 0 draws at full brightness and 1 tints both images black.
        final float parentAlpha = 1 - getAlpha();
        batch.setColor(parentAlpha, parentAlpha, parentAlpha, 1);
        final float alpha = getFadeAlpha();
        // The old image is only needed while the new one is still partly transparent.
        if (alpha < 1 && previousRegion != null) {
            batch.draw(previousRegion, -10, -10);
            batch.setColor(parentAlpha, parentAlpha, parentAlpha, alpha);
        }
        batch.draw(bgRegion, -10, -10);
        BatchClipper.end(batch);
    }

    private static float getFadeAlpha() {
        final float alpha;
        if (fadeProgress < 1) {
            alpha = Interpolation.sineOut.apply(fadeProgress);
        } else {
            alpha = 1;
        }
        return alpha;
    }

    private static float getAlpha() {
        return alpha;
    }

    public static void setAlpha(float alpha) {
        BackgroundManager.alpha = alpha;
    }

    public static void setBackground(int bgId) {
        if (bgId == currentBgId || bgId == -1) {
            return;
        }
        // This ID was shown just before, so the two slots are swapped and neither texture is
        // reloaded.
        if (bgId == pendingId) {
            pendingId = currentBgId;
            currentBgId = bgId;
            final TextureRegion temp = previousRegion;
            previousRegion = bgRegion;
            bgRegion = temp;
        } else {
            // For any other ID, the older of the two textures is freed, the current one moves into
            // the previous slot, and the new image loads as a 500 by 820 region.
            disposeRegion(previousRegion);
            pendingId = currentBgId;
            previousRegion = bgRegion;
            currentBgId = bgId;
            bgRegion = new TextureRegion(Assets.loadTextureFormat(bgPaths.get(bgId), Pixmap.Format.RGB565), 500, 820);
        }
        lastBgId = currentBgId;
    }

    private static void selectBackground(int bgId) {
        assert bgId != -1;
        // This runs every frame, so the fade restarts only when the ID actually changes.
        if (bgId == currentBgId) {
            return;
        }
        setBackground(bgId);
        resetFade();
    }

    private static void advanceFade() {
        if (fadeProgress < 1) {
            fadeProgress += Gdx.graphics.getDeltaTime() * (1f / 1);
            if (fadeProgress > 1) {
                fadeProgress = 1;
            }
        }
    }

    private static void advanceAlpha(float toAlpha) {
        if (alpha == toAlpha) {
            return;
        }
        if (alpha < toAlpha) {
            // Moves toward the target at 1/0.8 per second, so dimming fully from 0 to 1 takes 0.8
            // seconds. The clamp keeps it from overshooting the target.
            alpha += Gdx.graphics.getDeltaTime() * (1f / 0.8f);
            if (alpha > toAlpha) {
                alpha = toAlpha;
            }
        } else {
            alpha -= Gdx.graphics.getDeltaTime() * (1f / 0.8f);
            if (alpha < toAlpha) {
                alpha = toAlpha;
            }
        }
    }
}
