/*
 * Picks one random cell that is shown, in state 0 and directly beside a state-2 cell, starts its
 * fade and plays the freeze sound. request arms a scan and runs it at once when already armed,
 * flushIfIdle runs an armed scan once the board is idle, and markDirty makes the next scan do
 * nothing.
 */
package game.board;

import app.assets.SoundPlayer;
import board.Cell;
import board.GameBoard;
import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HintScanner {
    private final List<Cell> hints = new ArrayList<Cell>(64);
    private final boolean[][] candidates = new boolean[8][8];
    private final boolean[][] specialFlags = new boolean[8][8];
    private final GameBoard board;
    private boolean skipScan;
    private boolean scanPending;

    public HintScanner(GameBoard board) {
        this.board = board;
    }

    private void scan() {
        if (skipScan) {
            skipScan = false;
            return;
        }

        for (int r = 0; r < 8; ++r) {
            for (int c = 0; c < 8; ++c) {
                Cell cell = board.cellAt(r, c);
                // Both flag grids are rebuilt on every scan, so nothing carries over from an
                // earlier one.
                specialFlags[r][c] = cell.getState() == 2;
                candidates[r][c] = cell.isShown() && cell.getState() == 0;
            }
        }

        for (int r = 0; r < 8; ++r) {
            for (int c = 0; c < 8; ++c) {
                if (!candidates[r][c])
                    continue;
                if (r > 0 && specialFlags[r - 1][c]
                        || r + 1 < 8 && specialFlags[r + 1][c]
                        || c > 0 && specialFlags[r][c - 1]
                        || c + 1 < 8 && specialFlags[r][c + 1])
                    hints.add(board.cellAt(r, c));
            }
        }

        if (!hints.isEmpty()) {
            // Shuffling then taking index 0 picks one qualifying cell at random; the list is
            // emptied again for the next scan.
            Collections.shuffle(hints, MathUtils.random);
            hints.get(0).startFade();
            hints.clear();
            SoundPlayer.playSound(SoundPlayer.SND_ICE_FREEZE);
        }
    }

    public void clearState() {
        scanPending = false;
        skipScan = false;
    }

    public void request() {
        // The first request only arms a scan; later requests while armed scan immediately and stay
        // armed.
        if (scanPending)
            scan();
        scanPending = true;
    }

    public void markDirty(Cell cell) {
        // the next scan is skipped once
        skipScan = true;
    }

    public void flushIfIdle() {
        // A pending scan runs once the board is idle and is then disarmed.
        if (scanPending
                && board.isIdle()) {
            scan();
            scanPending = false;
        }
    }
}
