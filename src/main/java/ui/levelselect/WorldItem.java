/*
 * Draws one row of the world list. Worlds numbered above 7 are shown as coming soon. A world
 * counts as unlocked when its first level is unlocked in the saved state. A locked world shows the
 * locked row with a locked world image; an unlocked one shows a background chosen by row parity,
 * the world image, its logo and a saved pack total out of three times the world's level count. A
 * pressed row is tinted unless the list is being dragged, and the regions load lazily through the
 * nested asset holder.
 */
package ui.levelselect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.Assets;
import app.assets.DigitFont;
import app.assets.Releasable;
import app.ui.PressableActor;

import game.board.LevelRules;

import app.game.GameContext;

import graphics.BatchClipper;

public class WorldItem extends PressableActor {

    private WorldListScreen screen;
    private int worldIndex;

    public WorldItem(WorldListScreen screen, int worldIndex) {
        this.screen = screen;
        this.worldIndex = worldIndex;
    }

    public int getIndex() {
        return worldIndex;
    }

    public boolean isComingSoon() {
        // Worlds 1 to 7 have art; any higher index is drawn as coming soon.
        return worldIndex > 7;
    }

    public boolean isUnlocked() {
        // isComingSoon is checked first, so unlockedLevels is never read for worlds beyond 7.
        return !isComingSoon() && GameContext.saveState.unlockedLevels[LevelRules.ScoreCalc.levelIdOf(worldIndex, 1) - 1] != 0;
    }

    @Override
    public void draw(SpriteBatch b, float parentAlpha) {
        WorldItemAssets.loadRegions();

        final float x = getX(), y = getY();

        if (isComingSoon()) {
            b.draw(WorldItemAssets.comingSoon, x, y);
        }
        else if (!isUnlocked()) {
            b.draw(WorldItemAssets.itemLocked, x, y);

            // Locked images start at world 2, so world 3 uses worldsLocked[1]; world 1 would index
            // -1 here, so its first level has to be unlocked in the saved state.
            b.draw(WorldItemAssets.worldRegion(worldIndex, false),
                    x + 181, y + 74);
        } else {

            final boolean clicked = isPressed() && !screen.isDragging();

            // draw item

            if (clicked) {
                BatchClipper.begin(b);
                b.setColor(Color.LIGHT_GRAY);
            }
            b.draw(worldIndex % 2 != 0 ? WorldItemAssets.itemOdd : WorldItemAssets.itemEven,
                    x, y);

            // draw world
            b.draw(WorldItemAssets.worldRegion(worldIndex, true),
                    x + 181,  y + 74);

            // draw logo
            b.draw(WorldItemAssets.worldLogo(worldIndex),
                    x + 36,  y + 15);

            {
                // For a world with 20 levels and a pack total of 35, this draws "35/60",
                // right-aligned at x+315.
                DigitFont.drawAligned(b, GameContext.saveState.packTotals[worldIndex - 1] + "/" + LevelRules.ScoreCalc.levelCountOf(worldIndex) * 3,
                        x + 315, y + 43, 24.f, DigitFont.Alignment.Right);
            }

            if (clicked) {
                BatchClipper.end(b);
            }
        }
    }

    private static class WorldItemAssets implements Releasable {

        public static TextureRegion itemOdd, itemEven, itemLocked, comingSoon;

        static {
            Assets.addListener(new WorldItemAssets());
        }

        private static TextureRegion[] worldLogos;

        private static TextureRegion[] worlds;
        private static TextureRegion[] worldsLocked;

        public static TextureRegion worldLogo(int world) {
            // World numbers are 1-based, so world 1 uses element 0.
            return worldLogos[world - 1];
        }

        public static TextureRegion worldRegion(int world, boolean unlocked) {
            if (unlocked)
                return worlds[world - 1];
            else
                return worldsLocked[world - 2];
        }

        public static void loadRegions() {
            // itemOdd doubles as the loaded flag, so release must clear it for the regions to be
            // fetched again.
            if (itemOdd == null) {
                TextureAtlas a = Assets.getMenuAtlas();
                {
                    TextureRegion n;
                    n = itemOdd = a.findRegion("world_item_odd");
                    assert n != null;
                    n = itemEven = a.findRegion("world_item_even");
                    assert n != null;
                    n = itemLocked = a.findRegion("world_item_locked");
                    assert n != null;
                    n = comingSoon = a.findRegion("world_item_coming_soon");
                    assert n != null;
                }

                {
                    TextureRegion[] r;
                    r = worldLogos = a.findRegions("world_logo").toArray(TextureRegion.class);
                    // There are seven logos and seven world images, one for each world, but only
                    // six locked images because world 1 has none.
                    assert r.length == 7;

                    r = worlds = a.findRegions("world").toArray(TextureRegion.class);
                    assert r.length == 7;

                    r = worldsLocked = a.findRegions("world_locked").toArray(TextureRegion.class);
                    assert r.length == 6;
                }
            }
        }

        @Override
        public void release() {
            itemOdd = itemEven = itemLocked = comingSoon = null;
            worldLogos = worlds = worldsLocked = null;
        }
    }

}
