package effects;

import app.data.GameLevel;
import board.Board;
import board.Cell;

/** The brick goal: every brick cell of the level brought to 0 frames. */
public class FlipEffects {
    private final Board board;
    private boolean enabled;

    public FlipEffects(Board board) {
        this.board = board;
    }

    /** Counts the level's brick cells as the target. */
    public void enable() {
        int bricks = 0;
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (board.isShownAt(col, row) && board.getCell(col, row).getFrameCount() > 0) {
                    bricks++;
                }
            }
        }
        GameLevel.flipGoal = bricks;
        GameLevel.flipped = 0;
        enabled = true;
    }

    /** A brick cell reached 0. */
    public void play(Cell cell) {
        if (enabled) {
            GameLevel.flipped++;
        }
    }

    public void update(float delta) {
        if (enabled && GameLevel.flipped >= GameLevel.flipGoal) {
            GameLevel.levelEnded = true;
            enabled = false;
        }
    }
}
