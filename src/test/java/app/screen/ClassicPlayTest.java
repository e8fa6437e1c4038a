/*
 * Plays the match-three board through simulated touches and frames, checking swaps, scoring,
 * special gems, reshuffles, boosts and the time limit. Boards are seeded as [col][row] int maps
 * placed in the save's timeRecord before play starts, built from noMove and from oneMatch, which
 * adds a single matching move. swap turns cell coordinates into screen drags using 60-unit cells
 * offset by the board's y, and frames advances the game by seconds so animations finish. dump
 * prints the board top row first for failure messages.
 */
package app.screen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.GdxTestSupport;
import app.game.GameContext;
import board.Gem;
import board.GameBoard;
import game.board.LevelRules;

public class ClassicPlayTest {
    /** [col][row] gem types: no run of three and no move. */
    static int[][] noMove() {
        int[][] map = new int[8][8];
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // Column 0 reads 0,3,6,2,5,1,4,0 up the rows and row 0 reads 0 to 6 then 0 across,
                // so neighbours differ by 1 or 3 mod 7 and are never equal.
                map[c][r] = (c + 3 * r) % 7;
            }
        }
        return map;
    }

    private GameContext game;

    @BeforeEach
    void start() throws InterruptedException {
        game = GdxTestSupport.startToTitle();
    }

    /** Presses the title's Classic button on a board that starts as map. */
    private GameStage playClassic(int[][] map) {
        GameContext.saveState.setMode(LevelRules.GameMode.Time);
        // The started run takes its board from this map.
        GameContext.saveState.timeRecord.map = map;
        // A drag that starts and ends on one point acts as a tap.
        GdxTestSupport.drag(240, 320, 240, 320);
        GdxTestSupport.frames(game, 4);
        return GameStage.getInstance();
    }

    public static String dump(GameBoard board) {
        StringBuilder s = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            for (int c = 0; c < 8; c++) {
                Gem g = board.cellAt(c, r).getProp();
                // Empty cells print as a dot; others as type followed by kind.
                s.append(g == null ? "." : g.getType() + "" + g.getKind()).append(' ');
            }
            s.append('\n');
        }
        return s.toString();
    }

    public static void swap(GameStage stage, int c, int r, int c2, int r2) {
        float y = stage.getBoard().getY();
        // Half a cell is added to aim at the centre; columns start at x 0 and rows at the board's
        // y.
        GdxTestSupport.drag(c * 60 + 30, y + r * 60 + 30, c2 * 60 + 30, y + r2 * 60 + 30);
    }

    private static int typeAt(GameStage stage, int c, int r) {
        return stage.getBoard().cellAt(c, r).getProp().getType();
    }

    /** noMove() with the moves (2,0)-(2,1) and (1,1)-(2,1) that line up three 0s in row 0. */
    static int[][] oneMatch() {
        int[][] map = noMove();
        // Row 0 becomes 0,0,2,3...; the 0 now at (2,1) moved down to (2,0) makes three 0s.
        map[1][0] = 0;
        map[2][1] = 0;
        return map;
    }

    @Test
    void swapThatMatchesClearsAndScoresAndOneThatDoesNotSwapsBack() {
        GameStage stage = playClassic(oneMatch());
        // Cells (5,5) and (6,5) make no run, so both keep their types after the swap back and the
        // score stays 0.
        swap(stage, 5, 5, 6, 5);
        GdxTestSupport.frames(game, 1);
        assertEquals(oneMatch()[5][5], typeAt(stage, 5, 5), dump(stage.getBoard()));
        assertEquals(oneMatch()[6][5], typeAt(stage, 6, 5));
        assertEquals(0, GameContext.saveState.timeRecord.score);

        swap(stage, 2, 1, 2, 0);
        GdxTestSupport.frames(game, 0.4f);
        // The three-gem clear gives 30 here, read at 0.4 seconds, before the refill is checked.
        assertEquals(30, GameContext.saveState.timeRecord.score);
        GdxTestSupport.frames(game, 1);
        for (int c = 0; c < 8; c++) {
            assertNotNull(stage.getBoard().cellAt(c, 0).getProp(), "the board refills");
        }
    }

    @Test
    void matchedClockGemAddsTime() {
        int[][] map = oneMatch();
        // The moving gem takes the value the test treats as a clock gem; the swap still lines up
        // row 0.
        map[2][1] = 8 << 4;
        GameStage stage = playClassic(map);
        int before = GameContext.saveState.timeRecord.getTurnsLeft();
        swap(stage, 2, 1, 2, 0);
        GdxTestSupport.frames(game, 1.5f);
        // Turns left hold the time, and the clock's bonus must add over 200.
        assertTrue(GameContext.saveState.timeRecord.getTurnsLeft() > before + 200, dump(stage.getBoard()));
    }

    /** Swaps on a board that starts as map and returns the special gem kinds then in row 0. */
    private String specialsAfter(int[][] map, int c, int r, int c2, int r2) {
        GameContext.saveState.timeRecord.map = map;
        GameStage stage = GameStage.getInstance();
        // Restarting on the existing stage lets several boards be tried in one test; playClassic
        // in the caller made that stage first.
        stage.startLevel(LevelRules.GameMode.Time, false);
        GdxTestSupport.frames(game, 4);
        swap(stage, c, r, c2, r2);
        GdxTestSupport.frames(game, 1);
        StringBuilder kinds = new StringBuilder();
        for (int col = 0; col < 8; col++) {
            Gem gem = stage.getBoard().cellAt(col, 0).getProp();
            // Kind 0 counts as plain, so only special kinds are collected, left to right.
            if (gem != null && gem.getKind() != 0) {
                kinds.append(gem.getKind());
            }
        }
        return kinds.toString();
    }

    @Test
    void specialGemsByShape() {
        // Only creates the stage; this board is not examined.
        playClassic(oneMatch());
        int[][] four = oneMatch();
        // Row 0 reads 0,0,2,0; the swap puts a 0 at column 2, making four 0s.
        four[3][0] = 0;
        assertEquals("3", specialsAfter(four, 2, 1, 2, 0), "a run of four");
        int[][] five = oneMatch();
        five[3][0] = 0;
        // After the swap columns 0 to 4 of row 0 all hold 0, a run of five.
        five[4][0] = 0;
        assertEquals("4", specialsAfter(five, 2, 1, 2, 0), "a run of five");
        int[][] corner = noMove();
        corner[1][0] = 0;
        corner[3][0] = 0;
        corner[2][1] = 0;
        corner[2][2] = 0;
        // Moving (3,0) left puts a 0 at (2,0): row 0 has 0s at columns 0 to 2 and column 2 has 0s
        // at rows 0 to 2, two runs sharing (2,0).
        assertEquals("1", specialsAfter(corner, 3, 0, 2, 0), "an L of two runs of three");
    }

    @Test
    void boardWithNoMoveIsReshuffled() {
        GameStage stage = playClassic(noMove());
        GdxTestSupport.frames(game, 2);
        int moved = 0;
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // Counts cells whose type differs from the start; any difference means the board
                // was rebuilt.
                moved += typeAt(stage, c, r) != noMove()[c][r] ? 1 : 0;
            }
        }
        assertTrue(moved > 0, "reshuffled");
        assertTrue(stage.getBoard().hasMove(), "a move after the reshuffle:\n" + dump(stage.getBoard()));
    }

    @Test
    void onlyMoveAtTheBoardsCornerIsFound() {
        int[][] map = noMove();
        // Moving the 1 at (6,7) right to (7,7) lines up column 7 rows 5 to 7, a move in the
        // top-right corner.
        map[7][5] = 1;
        map[7][6] = 1;
        map[6][7] = 1;
        GameStage stage = playClassic(map);
        assertTrue(stage.getBoard().hasMove());
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                // A found move means no reshuffle, so every cell keeps its seeded type.
                assertEquals(map[c][r], typeAt(stage, c, r), "not reshuffled");
            }
        }
    }

    @Test
    void twoSwappedSpecialGemsCombine() {
        int[][] map = oneMatch();
        // Two neighbours get values the test treats as special gems; swapping them is the only
        // action taken.
        map[4][4] = 1 | 2 << 4;
        map[5][4] = 3 | 3 << 4;
        GameStage stage = playClassic(map);
        swap(stage, 4, 4, 5, 4);
        GdxTestSupport.frames(game, 2);
        // A score over 100 from that one swap is taken as the sign the pair combined.
        assertTrue(GameContext.saveState.timeRecord.score > 100, dump(stage.getBoard()));
    }

    @Test
    void hyperBoostPromotesOnlyAMatchableGem() {
        GameStage stage = playClassic(oneMatch());
        Gem free = stage.getBoard().cellAt(3, 3).getProp();
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                Gem gem = stage.getBoard().cellAt(c, r).getProp();
                // Marking every gem but the one at (3,3) leaves it the only gem the boost may
                // pick.
                gem.setMarked(gem != free);
            }
        }
        stage.useHyperBoost();
        // isFalling is how the test sees which gem was picked.
        assertTrue(free.isFalling(), "the one matchable gem is promoted");
    }

    @Test
    void fullTimeBarLevelsUp() {
        GameContext.saveState.setMode(LevelRules.GameMode.Time);
        // Starting 50 turns past level 1's budget fills the bar, so the frames end with
        // timeRecord.pack at 2.
        GameContext.saveState.timeRecord.turn = LevelRules.TimeRules.budgetOf(1) + 50;
        playClassic(oneMatch());
        GdxTestSupport.frames(game, 4);
        assertEquals(2, GameContext.saveState.timeRecord.pack);
    }

    @Test
    void runningOutOfTimeEndsInTheLoseOverlay() {
        GameContext.saveState.setMode(LevelRules.GameMode.Time);
        // With 20 turns the time runs out within the 8 seconds of frames below.
        GameContext.saveState.timeRecord.turn = 20;
        GameStage stage = playClassic(oneMatch());
        assertSame(stage, game.getGameScreen().getActiveStage());
        GdxTestSupport.frames(game, 8);
        assertInstanceOf(LoseOverlay.class, game.getGameScreen().getActiveStage());
    }
}
