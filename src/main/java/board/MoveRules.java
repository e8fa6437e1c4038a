/*
 * Keeps an 8 by 8 grid of which cells exist on the current level and answers whether two cells may
 * swap; load fills the grid from a layout, and reset marks every cell present again.
 */
package board;

import com.badlogic.gdx.scenes.scene2d.Actor;

import game.board.LevelRules;

/** The swap rule: two orthogonal neighbours, both cells present on the level's layout. */
public class MoveRules extends Actor {
    private final boolean[][] present = new boolean[8][8];

    public MoveRules() {
        reset();
    }

    public void reset() {
        for (boolean[] column : present) {
            java.util.Arrays.fill(column, true);
        }
    }

    /**
     * Expects an 8 by 8 layout indexed [column][row], where a negative byte marks a missing cell.
     */
    public void load(byte[][] layout) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                present[col][row] = LevelRules.isPresent(layout[col][row]);
            }
        }
    }

    /**
     * Off-grid coordinates count as missing, so canSwap with a column of -1 returns false instead
     * of throwing.
     */
    private boolean isPresent(int col, int row) {
        return col >= 0 && col < 8 && row >= 0 && row < 8 && present[col][row];
    }

    public boolean canSwap(int col1, int row1, int col2, int row2) {
        return isPresent(col1, row1) && isPresent(col2, row2) && Board.isAdjacent(col1, row1, col2, row2);
    }
}
