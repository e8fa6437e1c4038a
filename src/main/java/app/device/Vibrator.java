package app.device;

import app.data.GameLevel;
import app.data.SaveState;
import app.game.GameContext;
import board.Gem;
import effects.ComboEffect;
import effects.PraiseEffect;
import effects.ScoreEffect;

/**
 * Keeps the score: the combo of matches in one cascade, the points of each clear, and where they
 * go (GameLevel.score in Arcade, the current run's record otherwise).
 */
public final class Vibrator {
    /** A cascade's combo ends once the board has been quiet this long. */
    private static final float COMBO_TIMEOUT = 0.5f;

    private static int combo;
    private static float quiet;

    private Vibrator() {
    }

    /** Points for a match of count gems; a match during a cascade raises the combo. */
    public static int baseScore(int count, boolean busy) {
        int old = combo;
        combo = busy ? combo + 1 : 1;
        quiet = 0;
        ComboEffect.spawn(combo);
        PraiseEffect.showPraise(combo, old);
        return count * 10 * combo;
    }

    /** Extra points a special gem is worth. */
    public static int tileScore(Gem gem) {
        return gem.getKind() != 0 ? 50 : 0;
    }

    public static int lengthBonus(int length) {
        return (length - 3) * 20;
    }

    public static void addScore(int score, float x, float y, int colorIndex) {
        ScoreEffect.spawn(score, x, y, colorIndex);
        award(score);
    }

    /** Points for a gem cleared by a blast. */
    public static void trigger(Gem gem, int points) {
        if (points > 0) {
            addScore(points, gem.getCenterX(), gem.getCenterY(), gem.getType());
        }
    }

    /** Points for a blocker broken. */
    public static void vibrate(int points) {
        award(points);
    }

    public static void update(float delta) {
        quiet += delta;
        if (quiet > COMBO_TIMEOUT) {
            combo = 0;
        }
    }

    public static void stop() {
        combo = 0;
        quiet = 0;
    }

    private static void award(int score) {
        SaveState save = GameContext.saveState;
        if (save.isArcade()) {
            GameLevel.score += score;
        } else if (save.getMode() != null) {
            SaveState.PackRecord record = save.isTime() ? save.timeRecord : save.packRecord;
            record.score += score;
            record.turn += score;
        }
    }
}
