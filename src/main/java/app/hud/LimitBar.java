/*
 * Draws the level's limit bar: a framed counter with a color-shifting icon for move-limited
 * levels, a shrinking fill bar with a clock for time-limited ones, and nothing otherwise. Each
 * draw first advances the blink animation in updateBlink. It then reads GameLevel to get a warning
 * level from 0 to 1, which selects and crossfades among four progress images or nine-patches that
 * line up with the four COLORS stops. LimitRegions supplies the atlas regions lazily and clears
 * them on release.
 */
package app.hud;

import app.assets.Assets;
import app.assets.DigitFont;
import app.assets.Releasable;
import app.assets.SoundPlayer;
import app.data.GameLevel;
import graphics.BatchClipper;
import app.screen.GameStage;
import app.input.NumberText;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import game.board.LevelRules;

public class LimitBar extends Actor
{
    /**
     * Opacity of the blinking warning overlay: 0 when not warning, otherwise between 0.4 and 1.0;
     * only updateBlink sets it.
     */
    private float alpha;
    /**
     * Seconds into the current one-second blink cycle.
     */
    private float blinkTimer;
    /**
     * Reused by getBlendedColor so no Color is allocated per call.
     */
    private final Color tmpColor = new Color();

    public LimitBar()
    {
        setPosition(0, 653);
        setTouchable(Touchable.disabled);
    }

    private static float getProgress()
    {
        // Fraction of time remaining, e.g. 30 of 60 seconds gives 0.5, which scales the 456 px
        // fill width.
        return (GameLevel.timeLeft / GameLevel.timeLimit);
    }

    /**
     * The result is 0 at or above the upper bound, 1 at or below the lower bound, and linear
     * across the 10 units between; e.g. 10 moves left gives (15 - 10) / 10 = 0.5 and 14.5 seconds
     * gives 0.55.
     */
    private static float getWarningLevel()
    {
        float t;
        float max;
        switch (GameLevel.levelConfig.limitType)
        {
        case Moves:
            t = GameLevel.movesLeft;
            max = 15;
            if (t >= 15)
                return 0;
            if (t <= 5)
                return 1.0f;
            break;

        case Time:
            t = GameLevel.timeLeft;
            max = 20;
            if (t >= 20)
                return 0;
            if (t <= 10)
                return 1.0f;
            break;

        default:
            return 0;
        }
        return (max - t) / 10.0f;
    }

    private static String formatTime(int ticks)
    {
        // For example 125 gives "2:05"; the zero pad keeps seconds at two digits.
        int m = ticks / 60;
        int s = ticks % 60;
        return (s >= 10) ? (m + ":" + s) : (m + ":0" + s);
    }

    private static Color makeColor(int r, int g, int b)
    {
        return new Color(r / 255.0f, g / 255.0f, b / 255.0f, 1);
    }

    private void updateBlink()
    {
        // Blinking stops and resets once the level has failed or ended.
        if (GameLevel.failed || GameLevel.levelEnded)
        {
            alpha = 0;
            blinkTimer = 0;
            return;
        }

        switch (GameLevel.levelConfig.limitType)
        {
        case Moves:
            if (GameLevel.movesLeft > 5)
            {
                alpha = 0;
                blinkTimer = 0;
                return;
            }
            break;

        case Time:
            // Time starts blinking at 12 seconds, two seconds before the warning level saturates
            // at 10; moves blink only from 5 down.
            if (GameLevel.timeLeft > 12)
            {
                alpha = 0;
                blinkTimer = 0;
                return;
            }
            break;

        default:
            break;
        }

        blinkTimer += Gdx.graphics.getDeltaTime();
        if (blinkTimer >= 1.00f)
        {
            // The modulo keeps the overshoot so cycles do not drift; the warning sound plays at
            // most once per wrap, only on time levels while the stage is active and turn-free.
            blinkTimer %= 1.0f;
            if (GameLevel.levelConfig.limitType == LevelRules.ScoreCalc.LimitType.Time &&
                    GameStage.getInstance().isTurnFree() && GameStage.getInstance().isActiveStage())
            {
                SoundPlayer.playSound(SoundPlayer.SND_WARNING);
            }
        }

        // Triangle wave: 0.25 s gives 0.7, 0.5 s peaks at 1.0 and 0.75 s falls back to 0.7.
        if (blinkTimer <= 0.5f)
            alpha = 0.4f + blinkTimer * 1.2f; // 0.4 - 1.0
        else
            alpha = 0.4f + (1.0f - blinkTimer) * 1.2f;
    }

    /**
     * Color stops for warning levels 0, 1/3, 2/3 and 1, in the same order as the progress images.
     */
    private static final Color[] COLORS = {
            makeColor(0x17, 0xc3, 0xe5),
            makeColor(0x17, 0xe5, 0x17),
            makeColor(0xe5, 0xe5, 0x17),
            makeColor(0xe5, 0x39, 0x17),
        };

    /**
     * Level 0.5 scales to 1.5, so i = 1 and frac = 0.5 blend stops 1 and 2 equally; the middle
     * branch only sees levels below 1, so i + 1 never passes index 3. The result is the shared
     * tmpColor, overwritten on the next call, so callers that keep it must copy it.
     */
    public Color getBlendedColor()
    {
        Color[] colors = COLORS;

        float t = getWarningLevel();
        if (t == 0)
        {
            tmpColor.set(colors[0]);
        }
        else if (t == 1)
        {
            tmpColor.set(colors[3]);
        }
        else
        {
            t *= 3;
            int i = (int)t;
            float frac = t - i;
            float l = 1 - frac;
            tmpColor.set((colors[i].r * l + colors[i + 1].r * frac),
                (colors[i].g * l + colors[i + 1].g * frac),
                (colors[i].b * l + colors[i + 1].b * frac), 1);
        }
        return tmpColor;
    }

    public float getFillX()
    {
        // Right edge of the time fill, using the same x + 12 origin and progress * 456 width as
        // draw.
        return (getX() + 12 + getProgress() * 456);
    }

    public float getBarY()
    {
        return (getY() + 12);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha)
    {
        LimitRegions.loadRegions();

        float x = getX();
        float y = getY();
        float iconX = x;
        float iconY;
        float textX;
        float textY;
        float charHeight, frac;
        float t;
        int i;
        String text;
        NinePatch patch;
        TextureRegion region;

        // Blink state advances only here, so getAlpha reports the value from the last draw.
        updateBlink();
        switch (GameLevel.levelConfig.limitType)
        {
        case Moves:
            // draw blinking warning frame
            if (alpha > 0)
            {
                // The warning glow goes down first so the frame pieces drawn next cover it.
                BatchClipper.begin(batch);
                batch.setColor(1, 1, 1, alpha);
                batch.draw(LimitRegions.movesWarning, x + 0, y + 8);
                BatchClipper.end(batch);
            }
            // The three frame pieces sit at x, x + 170 and x + 310.
            batch.draw(LimitRegions.movesFrameLeft, iconX, y - 1);
            iconX += 170;
            batch.draw(LimitRegions.movesFrameMiddle, iconX, y - 1);
            iconX += 140;
            batch.draw(LimitRegions.movesFrameRight, iconX, y - 1);
            t = getWarningLevel();
            iconX = x + 11 + 192;
            if (t == 0)
            {
                region = LimitRegions.movesProgress[0];
                batch.draw(region, iconX, y + 1);
            }
            else if (t == 1)
            {
                region = LimitRegions.movesProgress[3];
                batch.draw(region, iconX, y + 1);
            }
            else
            {
                // The lower image is drawn solid and the next one over it with alpha frac, giving
                // a smooth step between the four images.
                t *= 3;
                i = (int)t;
                region = LimitRegions.movesProgress[i];
                batch.draw(region, iconX, y + 1);
                frac = t - i;
                BatchClipper.begin(batch);
                batch.setColor(1, 1, 1, frac);
                batch.draw(LimitRegions.movesProgress[i + 1], iconX, y + 1);
                BatchClipper.end(batch);
            }
            text = NumberText.format(GameLevel.movesLeft);
            textX = x + 241;
            textY = y + 5;
            charHeight = 25;
            break;

        case Time:
            // draw bg
            batch.draw(LimitRegions.timeBg, x + 11, y);
            // The width shrinks with the time left, while the nine-patch keeps its 8 px ends
            // unscaled.
            final float w = getProgress() * 456;
            t = getWarningLevel();
            iconX = x + 12;
            iconY = y + 1;
            final float h = 22;
            if (t == 0)
            {
                patch = LimitRegions.timeProgress[0];
                patch.draw(batch, iconX, iconY, w, h);
            }
            else if (t == 1)
            {
                patch = LimitRegions.timeProgress[3];
                patch.draw(batch, iconX, iconY, w, h);
            }
            else
            {
                t *= 3;
                i = (int)t;
                patch = LimitRegions.timeProgress[i];
                patch.draw(batch, iconX, iconY, w, h);
                patch = LimitRegions.timeProgress[i + 1];
                BatchClipper.begin(batch);
                batch.setColor(1, 1, 1, t - i);
                patch.draw(batch, iconX, iconY, w, h);
                BatchClipper.end(batch);
            }
            // The warning overlay goes between the fill and the frame, so the frame stays on top.
            if (alpha > 0)
            {
                BatchClipper.begin(batch);
                batch.setColor(1, 1, 1, alpha);
                batch.draw(LimitRegions.timeWarning, x + 0, y + 17);
                BatchClipper.end(batch);
            }
            batch.draw(LimitRegions.timeFrame, x + 0, y);
            // Rounding up means 0.2 seconds still shows 0:01, and 0:00 appears only at zero.
            text = formatTime((int)Math.ceil(GameLevel.timeLeft));
            textX = x + 240;
            textY = y + 4;
            charHeight = 17;
            break;

        default:
            return;
        }
        DigitFont.drawAligned(batch, text, textX, textY, charHeight, DigitFont.Alignment.Center);
    }


    public float getAlpha()
    {
        return alpha;
    }

    //--------------------------------------------------------------
    // Regions

    private static class LimitRegions implements Releasable
    {
        public static TextureRegion movesFrameLeft;
        public static TextureRegion movesFrameMiddle;
        public static TextureRegion movesFrameRight;
        public static TextureRegion[] movesProgress;
        public static TextureRegion movesWarning;
        public static TextureRegion timeBg;
        public static TextureRegion timeFrame;
        public static NinePatch[] timeProgress;
        public static TextureRegion timeWarning;

        static
        {
            Assets.addListener(new LimitRegions());
        }

        public static void loadRegions()
        {
            // Only movesFrameLeft is checked, since every field is set here together and cleared
            // together in release.
            if (movesFrameLeft == null)
            {
                TextureAtlas boardAtlas = Assets.getBoardAtlas();

                movesFrameLeft = boardAtlas.findRegion("limit_moves_frame_left");
                movesFrameMiddle = boardAtlas.findRegion("limit_moves_frame_middle");
                movesFrameRight = boardAtlas.findRegion("limit_moves_frame_right");
                // findRegions returns the indexed regions ordered by index; the asserts tie their
                // count to COLORS so index i + 1 in draw stays valid.
                movesProgress = boardAtlas.findRegions("limit_moves_progress").toArray(TextureRegion.class);
                assert movesProgress.length == COLORS.length;
                movesWarning = boardAtlas.findRegion("limit_moves_warning");
                timeBg = boardAtlas.findRegion("limit_time_bg");
                timeFrame = boardAtlas.findRegion("limit_time_frame");
                Array<TextureAtlas.AtlasRegion> regions = boardAtlas.findRegions("limit_time_progress");
                assert regions.size == COLORS.length;
                timeProgress = new NinePatch[regions.size];
                for (int i = 0; i < regions.size; i++)
                    timeProgress[i] = new NinePatch(regions.get(i), 8, 8, 0, 0);
                timeWarning = boardAtlas.findRegion("limit_time_warning");
            }
        }

        @Override
        public void release()
        {
            movesFrameLeft = null;
            movesFrameMiddle = null;
            movesFrameRight = null;
            movesProgress = null;
            movesWarning = null;
            timeBg = null;
            timeFrame = null;
            timeProgress = null;
            timeWarning = null;
        }
    }


}
