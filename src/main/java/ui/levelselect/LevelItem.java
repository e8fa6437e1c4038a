/*
 * Draws one row of the arcade level list directly with the sprite batch. A locked level shows only
 * the locked image. An unlocked level shows a background chosen by row parity, the level number,
 * the level's type icon, the best time and a star image, all read from the saved state by the
 * global level number. A pressed row is tinted light gray unless the list is being dragged. The
 * nested asset holder loads the atlas regions on the first draw and drops them again in release.
 */
package ui.levelselect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.EnumMap;

import app.assets.Assets;
import app.assets.DigitFont;
import app.assets.Releasable;
import app.ui.PressableActor;

import util.TextFormat;

import game.board.LevelRules;

import app.game.GameContext;

import graphics.BatchClipper;

public class LevelItem extends PressableActor {

    private ArcadeLevelList screen;
    private int levelIndex;

    public LevelItem(ArcadeLevelList screen, int levelIndex) {
        this.screen = screen;
        this.levelIndex = levelIndex;
    }

    public int getLevelNumber() {
        // Maps the world id and the 1-based row index to the global level number; the saved-state
        // arrays are indexed by that number minus one.
        return LevelRules.ScoreCalc.levelIdOf(screen.getWorldId(), levelIndex);
    }

    public boolean isUnlocked() {
        return GameContext.saveState.unlockedLevels[getLevelNumber() - 1] != 0;
    }

    @Override
    public void draw(SpriteBatch b, float parentAlpha) {
        // Fetches the regions on the first draw after startup or after a release; later calls
        // return at once because itemOdd is no longer null.
        LevelItemAssets.loadRegions();

        final float x = getX(), y = getY();

        if (!isUnlocked()) {
            b.draw(LevelItemAssets.itemLocked, x, y);
        }
        else {
            final boolean clicked = isPressed() && !screen.isDragging();

            if (clicked) {
                // The tint is set after BatchClipper.begin and the row ends with BatchClipper.end,
                // so both calls must stay paired under the same clicked flag.
                BatchClipper.begin(b);
                b.setColor(Color.LIGHT_GRAY);
            }
            b.draw(levelIndex % 2 != 0 ? LevelItemAssets.itemOdd : LevelItemAssets.itemEven, x, y);

            final int levelNumber = (getLevelNumber());

            // draw digits
            {
                // The digit style follows the parity of the global level number, while the row
                // background above follows the row index.
                TextureRegion[] rs = levelNumber % 2 != 0 ? LevelItemAssets.digitsOdd : LevelItemAssets.digitsEven;
                final int xOffset = 32;
                int digits = levelNumber;
                int i = 0;
                // Draws digits right to left, each 13 units left of the one before: for level 27,
                // the 7 goes at x+32 and the 2 at x+19. A level number of zero or less draws
                // nothing.
                while (digits > 0) {
                    b.draw(rs[digits % 10], xOffset - 13 * i + x, 34 + y);
                    digits /= 10;
                    i++;
                }
            }

            // draw type
            {
                b.draw(LevelItemAssets.typeRegion(LevelRules.ScoreCalc.specOf(levelNumber)), 51 + x, 6 + y);
            }

            // draw secs
            {
                int secs = GameContext.saveState.bestTimes[levelNumber - 1];
                CharSequence seq = TextFormat.formatTime(secs);
                DigitFont.drawAligned(b, seq, x + 188, y + 15, 19.f, DigitFont.Alignment.Center);
            }

            // draw stars
            {
                // The saved bestMoves value is used directly as the star image index, so it has to
                // stay within the four star regions, 0 to 3.
                int stars = GameContext.saveState.bestMoves[levelNumber - 1];
                TextureRegion r = LevelItemAssets.starRegion(levelIndex, stars);
                b.draw(r, x + 258, y + 17);
            }

            if (clicked) {
                BatchClipper.end(b);
            }
        }
    }

    /**
     * Keeps the shared row images in static fields. Its static initializer registers one instance
     * as a listener with Assets, and release clears every region so that the next loadRegions
     * fetches them again.
     */
    private static class LevelItemAssets implements Releasable {

        public static TextureRegion itemOdd, itemEven, itemLocked;

        public static TextureRegion[] digitsOdd, digitsEven;

        static {
            Assets.addListener(new LevelItemAssets());
        }

        private static TextureRegion[] starsOdd, starsEven;
        private static final EnumMap<LevelRules.ScoreCalc.LevelType, TextureRegion> typeRegions
                = new EnumMap<LevelRules.ScoreCalc.LevelType, TextureRegion>(LevelRules.ScoreCalc.LevelType.class);

        public static TextureRegion starRegion(int index, int stars) {
            // The star style follows the row index parity, matching the row background.
            TextureRegion[] regions = (index % 2 != 0) ? starsOdd : starsEven;

            return regions[stars];
        }

        public static TextureRegion typeRegion(LevelRules.ScoreCalc.LevelType type) {
            return typeRegions.get(type);
        }

        public static void loadRegions() {
            // itemOdd doubles as the loaded flag, so release must clear it for the next draw to
            // reload everything.
            if (itemOdd == null) {
                TextureAtlas a = Assets.getMenuAtlas();
                {
                    TextureRegion n;
                    n = itemOdd = a.findRegion("level_item_odd");
                    assert n != null;
                    n = itemEven = a.findRegion("level_item_even");
                    assert n != null;
                    n = itemLocked = a.findRegion("level_item_locked");
                    assert n != null;
                }

                {
                    TextureRegion[] r;
                    // findRegions collects the indexed regions that share a name; the asserts
                    // expect ten digit images, so rs[digits % 10] maps each digit to its own
                    // image.
                    r = digitsOdd = a.findRegions("level_digit_odd").toArray(TextureRegion.class);
                    assert r.length == 10;
                    r = digitsEven = a.findRegions("level_digit_even").toArray(TextureRegion.class);
                    assert r.length == 10;
                }

                {
                    TextureRegion[] r;
                    r = starsOdd = a.findRegions("level_star_odd").toArray(TextureRegion.class);
                    assert r.length == 4;
                    r = starsEven = a.findRegions("level_star_even").toArray(TextureRegion.class);
                    assert r.length == 4;
                }

                {
                    // Only these four level types get an icon; for any other type, typeRegion gets
                    // null from the map.
                    TextureRegion r;
                    r = a.findRegion("level_type_moves_flip");
                    typeRegions.put(LevelRules.ScoreCalc.LevelType.MovesFlip, r);
                    assert r != null;
                    r = a.findRegion("level_type_moves_object");
                    typeRegions.put(LevelRules.ScoreCalc.LevelType.MovesObject, r);
                    assert r != null;
                    r = a.findRegion("level_type_moves_score");
                    typeRegions.put(LevelRules.ScoreCalc.LevelType.MovesScore, r);
                    assert r != null;
                    r = a.findRegion("level_type_time_flip");
                    typeRegions.put(LevelRules.ScoreCalc.LevelType.TimeFlip, r);
                    assert r != null;
                }
            }
        }

        @Override
        public void release() {
            itemOdd = itemEven = itemLocked = null;
            digitsOdd = digitsEven = null;
            starsOdd = starsEven = null;
            typeRegions.clear();
        }
    }
}
