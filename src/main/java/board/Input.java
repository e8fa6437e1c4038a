package board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Tap selection: a tap selects a gem, a second tap on a neighbour swaps the two, a tap elsewhere
 * selects that gem instead. The selected cell is framed.
 */
public class Input extends Actor {
    private final GameBoard board;
    private int col = -1;
    private int row = -1;

    public Input(GameBoard board) {
        this.board = board;
    }

    public void cancel() {
        col = row = -1;
    }

    /** A selection can be made on a cell unless it is the one already selected. */
    public boolean canSelectAt(int col, int row) {
        return col != this.col || row != this.row;
    }

    public void select(int col, int row) {
        if (this.col >= 0 && Board.isAdjacent(this.col, this.row, col, row)) {
            board.trySwap(this.col, this.row, col, row, false);
            cancel();
        } else {
            this.col = col;
            this.row = row;
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if (col < 0) {
            return;
        }
        TextureRegion light = Hints.light();
        float x = Board.colToX(col), y = Board.rowToY(row);
        batch.setColor(1, 1, 1, 0.6f * parentAlpha);
        batch.draw(light, x, y, 60, 3);
        batch.draw(light, x, y + 57, 60, 3);
        batch.draw(light, x, y + 3, 3, 54);
        batch.draw(light, x + 57, y + 3, 3, 54);
        batch.setColor(1, 1, 1, 1);
    }
}
