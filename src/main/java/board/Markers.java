/*
 * Each frame scans the whole 8 by 8 grid and leaves the look of each blocker to the cell's own
 * drawOverlay.
 */
package board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Draws each shown cell's blocker (chain, ice, box) over the gems. */
public class Markers extends Actor {
    private final Board board;

    public Markers(Board board) {
        this.board = board;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                // Cells the board does not report as shown get no overlay.
                if (board.isShownAt(col, row)) {
                    board.getCell(col, row).drawOverlay(batch, parentAlpha);
                }
            }
        }
    }
}
