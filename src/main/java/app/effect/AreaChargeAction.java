/*
 * Clears a strip of gems in x and/or a strip in y around a point, and flags the cells of that
 * cross to drop. charge and chargeAt choose the centre and the two strip widths. launch fills a
 * pooled instance and adds it to the source gem's board, and run does the clearing there. reset
 * drops the gem reference, so a pooled instance does not hold on to it.
 */
package app.effect;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.fx.OnceAction;
import board.Board;
import board.Gem;
import board.GameBoard;
import game.board.SwapAnimation;

public class AreaChargeAction extends OnceAction {
    private Gem source;
    private float centerX;
    private float centerY;

    private int rowOffset;
    private int colOffset;

    AreaChargeAction() {
    }

    /**
     * Kind 1 opens both strips. Kind 2 opens only the y strip (colOffset 1) and kind 3 only the x
     * strip (rowOffset 1); any other kind launches nothing.
     */
    public static void charge(Gem gem) {
        float x = gem.getX() ;
        float y = gem.getY() ;

        switch (gem.getKind()) {
            case 1:
                launch(gem, x, y, 1, 1);
                break;
            case 2:
                launch(gem, x, y, 1, 0);
                break;
            case 3:
                launch(gem, x, y, 0, 1);
                break;
        }
    }

    public static void chargeAt(Gem source, int col, int row, int colOffset, int rowOffset) {
        float centerX = Board.colToX(col);
        float centerY = Board.rowToY(row);
        launch(source, centerX, centerY, colOffset, rowOffset);
    }

    private static void launch(Gem source, float centerX, float centerY, int colOffset, int rowOffset) {
        AreaChargeAction action = Actions.action(AreaChargeAction.class);
        action.source = source;
        action.centerX = centerX;
        action.centerY = centerY;
        action.colOffset = colOffset;
        action.rowOffset = rowOffset;
        source.getBoard().addAction(action);
    }

    @Override
    public void run() {
        // The cast holds only because launch adds this action to the source gem's board, which
        // must therefore be a GameBoard.
        GameBoard board = (GameBoard) actor;

        source.lockFor(0.6f);

        // gems inside the affected column or row band are cleared
        float xclip1 = centerX - 30;
        // Each strip is 60 units wide per offset and starts 30 before the centre. An offset of 0
        // makes it empty: centerX 200 with rowOffset 0 gives [170, 170), which no gem passes.
        float xclip2 = xclip1 + rowOffset * 60;
        float yclip1 = centerY - 30;
        float yclip2 = yclip1 + colOffset * 60;
        for (int x = 0; x < 8; ++x) {
            for (int y = 0; y < 8; ++y) {
                Gem gem = board.cellAt(x, y).getProp();
                // Hit gems are set falling below, so this check also keeps one gem from being
                // handled twice.
                if (gem == null || gem.isFalling()) {
                    continue;
                }

                if (gem.isSpecial()) {
                    continue;
                }

                float px = gem.getX();
                float py = gem.getY();
                if (px >= xclip1 && px < xclip2 || py >= yclip1 && py < yclip2) {
                    SwapAnimation anim = gem.pair;
                    if (anim != null && anim != source.pair) {
                        anim.cancel();
                    }
                    gem.setFalling(true);
                    gem.scheduleHide(0.25f, 20);
                    gem.lockFor(0.6f);
                    gem.scheduleSwap(0.25f, source);
                }
            }
        }

        int sx = Board.xToCol(centerX + 30);
        int ex = sx + rowOffset;
        // Clamping to 0..8 keeps the loops below on the 8 by 8 board when the centre is near or
        // past an edge; a strip starting beyond the board becomes empty.
        sx = Math.max(0, Math.min(8, sx));
        ex = Math.max(0, Math.min(8, ex));
        int sy = Board.yToRow(centerY + 30);
        int ey = sy + colOffset;
        sy = Math.max(0, Math.min(8, sy));
        ey = Math.max(0, Math.min(8, ey));

        // Rows sy..ey-1 are flagged across every column, and the column loop below skips those
        // rows, so each cell of the cross is flagged once. With sy 3 and ey 4, row 3 is flagged
        // here, and rows 0-2 and 4-7 of the chosen columns below.
        for (int y = sy; y < ey; ++y) {
            for (int x = 0; x < 8; ++x) {
                board.cellAt(x, y).flagDrop(0.4f);
            }
        }

        for (int x = sx; x < ex; ++x) {
            for (int y = 0; y < sy; ++y) {
                board.cellAt(x, y).flagDrop(0.4f);
            }
            for (int y = ey; y < 8; ++y) {
                board.cellAt(x, y).flagDrop(0.4f);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        source = null;
    }


}
