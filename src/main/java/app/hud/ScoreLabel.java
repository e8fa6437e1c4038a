/*
 * Draws a panel with a background, a small value from getLevel() and a large count that eases
 * toward getScore(). act() polls the score each frame and retargets the nested IntAnimator when it
 * changes. The animator then moves an integer toward its target over 0.6 seconds. snapToScore()
 * skips the easing by syncing both the stored score and the animator to the current score.
 */
package app.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.assets.Assets;
import app.assets.DigitFont;
import app.game.GameContext;

public class ScoreLabel extends Actor {

    private int score;
    private final IntAnimator scoreAnimator = new IntAnimator();
    private TextureRegion backgroundRegion;

    public ScoreLabel() {
        this(false);
    }

    public ScoreLabel(boolean entry) {
        TextureAtlas atlas = Assets.getBoardAtlas();

        // The entry variant uses the narrower 197-wide arcade background; the default variant is
        // 280 wide.
        if (entry) {
            backgroundRegion = atlas.findRegion("arcade_score");
            setSize(197, 74);
        } else {
            backgroundRegion = atlas.findRegion("score");
            setSize(280, 74);
        }

        setTouchable(Touchable.disabled);
    }

    private static int getScoreValue()  {
        return GameContext.saveState.getLevel();
    }

    private static int getTargetScore() {
        return GameContext.saveState.getScore();
    }

    public class IntAnimator {

        private static final float DUR = 0.6f;

        private int target;
        private int start;
        private float elapsed;

        public int displayed;

        private IntAnimator() {
        }

        public void reset() {
            // This copies the outer score, which is why snapToScore sets that field before calling
            // here.
            start = target = displayed = score;
            elapsed = 0;
        }

        public void setTarget(int target) {
            start = displayed;
            this.target = target;
            elapsed = 0;
        }

        public void update(float delta) {
            if (displayed != target) {
                elapsed += delta;

                if (elapsed >= DUR) {
                    displayed = target;
                } else {
                    // The cast truncates, so the count lands exactly on the target only at 0.6s.
                    // For example, going from 0 to 100, sineOut(0.5) is about 0.707, which shows
                    // 70 at half time.
                    displayed = start + (int) (Interpolation.sineOut.apply(elapsed / DUR) * (target - start));
                }
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        int score = getTargetScore();

        // Retargeting only on change matters, because retargeting every frame would restart the
        // ease and the count would never arrive.
        if (this.score != score) {
            this.score = score;
            scoreAnimator.setTarget(score);
        }

        scoreAnimator.update(delta);
    }

    public void snapToScore() {
        score = getTargetScore();
        scoreAnimator.reset();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The packed batch colour is saved and restored at the end, so this actor's tint does not
        // carry over to later draws.
        float oldColor = batch.getColor().toFloatBits();

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float xPos = this.getX();
        float yPos = this.getY();

        batch.draw(backgroundRegion, xPos, yPos, this.getWidth(), this.getHeight()); 
        // The level value is centred in a 42x22 box at x+38.
        DigitFont.drawFitted(batch, String.valueOf(getScoreValue()),
                xPos + 12 + 26, yPos + 26, 42, 22, DigitFont.Alignment.Center);

        String currentScore = String.valueOf(scoreAnimator.displayed);
        // The width is estimated as the digit count times a fixed per-digit size, so centring
        // treats every digit as equally wide.
        float textWidth = currentScore.length() * DigitFont.scaleFactor(20);
        float currentScorePosX = xPos + 26 + (this.getWidth() - textWidth) / 2;

        DigitFont.drawLeft(batch, currentScore,
                currentScorePosX, yPos + 27, 20);
        batch.setColor(oldColor);
    }
}
