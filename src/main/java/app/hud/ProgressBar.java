/*
 * Renders a bar whose liquid fill follows a fraction that depends on the game mode and is read
 * from the global save state. In Time mode it also shows a pulsing warning border when little time
 * remains. act() polls the fraction every frame and, when it changes, retargets the nested
 * FloatAnimator, which eases the displayed value toward it over 0.6 seconds. draw() advances the
 * warning pulse, then paints the warning, the liquid and the frame. reset() snaps the animator to
 * the current fraction so it does not animate from an old value.
 */
package app.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.game.GameContext;
import app.data.GameLevel;
import app.data.SaveState;
import graphics.BatchClipper;
import app.screen.GameStage;
import game.board.LevelRules;

public class ProgressBar extends Actor {

    private TextureRegion barRegion, warningRegion;
    private NinePatch liquidPatch;
    private float lastFraction, flashTimer, warningAlpha;
    private final FloatAnimator smoothed = new FloatAnimator();
    private final Color barColor = new Color();

    public ProgressBar() {
        TextureAtlas atlas = Assets.getBoardAtlas();
        barRegion = atlas.findRegion("progress");
        liquidPatch = new NinePatch(atlas.findRegion("progress_liquid"), 54, 0, 0, 0);
        warningRegion = atlas.findRegion("border_warning_below");
        setSize(480, 202);
        setTouchable(Touchable.disabled);
    }

    private static float getFraction() {
        switch (GameContext.saveState.getMode()) {
            case Classic:
                return classicFraction();
            case Time:
                return timeFraction();
            case Arcade:
                return arcadeFraction();
            default:
                // A mode not listed here gives 0, which draws an empty bar.
                return 0;
        }
    }

    @Deprecated
    private static float arcadeFraction() {
        return GameLevel.timeLeft / GameLevel.timeLimit;
    }

    private static float classicFraction() {
        SaveState.PackRecord progress = GameContext.saveState.packRecord;
        // The float cast prevents integer division. For example, turn 15 against a target of 60
        // gives 0.25 rather than 0.
        return (float) progress.turn / LevelRules.ClassicRules.targetFor(progress.pack);
    }

    private static float timeFraction() {
        SaveState.TimeRecord progress = GameContext.saveState.timeRecord;
        return (progress.turn - progress.time) / LevelRules.TimeRules.budgetOf(progress.pack);
    }

    private static float clamp01(float value) {
        if (value > 1)
            return 1;
        if (value < 0)
            return 0;
        return value;
    }

    // Pulses the warning border once per second while little time is left
    private void updateWarning() {
        // The condition is active at or below 15% remaining. Because the comparison is negated, a
        // NaN fraction also enters this branch.
        if (GameContext.saveState.isTime() && !(timeFraction() > 0.15f)) {
            float delta = Gdx.graphics.getDeltaTime();
            flashTimer += delta;

            if (flashTimer >= 1.0f) {
                // The modulo keeps the leftover time, so a long frame does not shift the
                // one-second rhythm. The sound plays once per wrap, and only when the stage is
                // active and the turn is free.
                flashTimer %= 1.0f;

                if (GameStage.getInstance().isTurnFree() && GameStage.getInstance().isActiveStage()) {
                    SoundPlayer.playSound(SoundPlayer.SND_WARNING);
                }
            }

            // This forms a triangle wave: alpha rises from 0.4 at 0s to 1.0 at 0.5s, then falls
            // back to 0.4 at 1s.
            if (flashTimer <= 0.5f) {
                warningAlpha = 0.4f + 1.2f * flashTimer;
            } else {
                warningAlpha = 0.4f + 1.2f * (1 - flashTimer);
            }
        } else {
            warningAlpha = 0.0f;
            // Resetting the timer makes the next warning start at the pulse's low point.
            flashTimer = 0;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float currentFraction = getFraction();

        // The target changes only when the fraction does, because setTarget restarts the 0.6s
        // ease; calling it every frame would keep the fill from ever arriving.
        if (lastFraction != currentFraction) {
            lastFraction = currentFraction;
            smoothed.setTarget(currentFraction);
        }

        smoothed.update(delta);
    }

    public Color getBarColor() {
        // A fixed colour is rebuilt into the reused Color, so every caller receives the same
        // instance.
        Color.rgb888ToColor(barColor, 0x1eef2e);
        barColor.a = 1.0f;
        return barColor;
    }

    public float getFillX() {
        float fraction = clamp01(getFraction());
        // This returns the liquid's right end minus 5. The liquid starts at x+106 with a fixed
        // 54-wide cap and grows 182 per unit of fraction, so a fraction of 0.5 gives x+106+91+54-5
        // = x+246.
        return this.getX() + 106 + fraction * 182 + 54 - 5;
    }

    public float getWarningY() {
        return this.getY() + 140 + 19;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        BatchClipper.begin(batch);

        // The pulse is advanced here with Gdx's frame delta rather than with act's delta.
        updateWarning();
        if (warningAlpha > 0.0f) {
            batch.setColor(1, 1, 1, warningAlpha);
            batch.draw(warningRegion, this.getX(), this.getY() + 159);
        }

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The NinePatch's 54-pixel left edge keeps the cap unstretched. The width runs from 54
        // when empty to 236 when full.
        liquidPatch.draw(batch, this.getX() + 106, this.getY() + 140, 54 + clamp01(smoothed.displayed) * 182, 38);
        // The frame is drawn after the liquid, so it overlays the fill.
        batch.draw(barRegion, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        BatchClipper.end(batch);
    }

    public float getWarningAlpha() {
        return warningAlpha;
    }

    public void reset() {
        lastFraction = getFraction();
        smoothed.reset();
    }

    public class FloatAnimator {

        private static final float DUR = 0.6f;

        private float target;
        private float start;
        private float elapsed;

        public float displayed;

        private FloatAnimator() {
        }

        public void reset() {
            // This copies the outer bar's lastFraction, so ProgressBar.reset sets that value
            // before calling here.
            start = target = displayed = lastFraction;
            elapsed = 0;
        }

        public void setTarget(float target) {
            // Starting from the currently displayed value lets a retarget in mid-animation
            // continue smoothly instead of jumping.
            start = displayed;
            this.target = target;
            elapsed = 0;
        }

        public void update(float delta) {
            if (displayed != target) {
                elapsed += delta;

                if (elapsed >= DUR) {
                    // Once 0.6s has passed, the value is set exactly, so easing cannot leave it
                    // short, and later updates do nothing.
                    displayed = target;
                } else {
                    displayed = start + Interpolation.sineOut.apply(elapsed / DUR) * (target - start);
                }
            }
        }
    }
}
