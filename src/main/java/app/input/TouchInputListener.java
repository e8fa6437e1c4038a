/*
 * Tracks a single touch on the game stage and keeps the pressed cell in col and row until it is
 * swapped or released. A col of -1 means no touch is tracked, and only pointer 0 is followed.
 */
package app.input;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import app.screen.GameStage;

/**
 * Turns touches into board moves: a press on a cell taps it, dragging onto a neighbour swaps the
 * two, and the release ends the touch.
 */
public class TouchInputListener extends InputListener {
    private final GameStage stage;
    private int col = -1;
    private int row = -1;

    public TouchInputListener(GameStage stage) {
        this.stage = stage;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer != 0) {
            return false;
        }
        col = GameStage.toColumnIndex(x);
        row = GameStage.toRowIndex(y);
        if (!stage.canTouchCell(col, row)) {
            col = -1;
            // Returning false makes scene2d stop sending this touch's drag and up events to the
            // listener.
            return false;
        }
        if (stage.canSelect(col, row)) {
            stage.onCellTap(col, row);
        }
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (col < 0) {
            return;
        }
        int toCol = GameStage.toColumnIndex(x);
        int toRow = GameStage.toRowIndex(y);
        // Only an orthogonal neighbour swaps, and diagonal or longer drags do nothing. After one
        // swap, further dragging is ignored until the next press.
        if (Math.abs(toCol - col) + Math.abs(toRow - row) == 1) {
            stage.trySwap(col, row, toCol, toRow);
            col = -1;
            stage.onTouchRelease();
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        col = -1;
    }
}
