package effects;

import app.data.GameLevel;

/** The score goal: the level's points reach its score goal. */
public class ScoreEffects {
    private boolean enabled;

    public void enable() {
        enabled = true;
    }

    public void update(float delta) {
        if (enabled && GameLevel.score >= GameLevel.scoreGoal) {
            GameLevel.levelEnded = true;
            enabled = false;
        }
    }
}
