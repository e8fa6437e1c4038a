/*
 * Checks that SaveState writes to preferences and reads back across a simulated restart. Each test
 * starts the game at the title through GdxTestSupport, changes progress, scores, settings or an
 * unfinished Time run, then restarts and compares fields and the board's gem types. The last test
 * stores a value that cannot be read and expects load to fall back to a fresh state.
 */
package app.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.GdxTestSupport;
import app.game.GameContext;
import app.screen.ClassicPlayTest;
import app.screen.GameStage;
import game.board.LevelRules;

class SaveStateTest {
    private GameContext game;

    @BeforeEach
    void start() throws InterruptedException {
        game = GdxTestSupport.startToTitle();
    }

    /**
     * Reads each gem's type as [col][row] over the 8 by 8 board, the layout the restored board is
     * compared against.
     */
    private static int[][] types() {
        int[][] types = new int[8][8];
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                types[c][r] = GameStage.getInstance().getBoard().cellAt(c, r).getProp().getType();
            }
        }
        return types;
    }

    @Test
    void progressScoresSettingsAndAnUnfinishedRunSurviveARestart() throws InterruptedException {
        GameContext.saveState.recordResult(1, 3, 4000);
        GameContext.saveState.setMode(LevelRules.GameMode.Classic);
        GameContext.saveState.packRecord.score = 777;
        // With Classic as the mode, markComplete stores packRecord's 777 as the top Classic score,
        // dated today.
        GameContext.saveState.markComplete();
        GameContext.saveState.setMode(null);
        GameContext.saveState.musicOn = false;
        // A Time run, left from the pause overlay's Menu button.
        GdxTestSupport.tapButton(1);
        GdxTestSupport.frames(game, 4);
        int[][] board = types();
        // Set after the board is read, so the restored run can be told from a new one by its 120.
        GameContext.saveState.timeRecord.score = 120;
        GdxTestSupport.tapButton(0);
        GdxTestSupport.frames(game, 0.5f);
        GdxTestSupport.tapButton(4098);
        GdxTestSupport.frames(game, 0.5f);

        // restart builds a new game over the same preferences, so everything asserted below came
        // from the save.
        game = GdxTestSupport.restart();
        SaveState save = GameContext.saveState;
        assertFalse(save.fresh);
        assertEquals(3, save.bestMoves[0]);
        assertEquals(4000, save.bestTimes[0]);
        // Recording a result for level 1 opens level 2, at index 1.
        assertEquals(1, save.unlockedLevels[1], "level 2 open");
        assertEquals(777, save.getScores(LevelRules.GameMode.Classic)[0].score);
        assertEquals(app.input.DateUtil.today(), save.getScores(LevelRules.GameMode.Classic)[0].owner);
        assertFalse(save.musicOn);
        assertEquals(120, save.timeRecord.score);
        GdxTestSupport.tapButton(1);
        GdxTestSupport.frames(game, 4);
        assertArrayEquals(board, types(), ClassicPlayTest.dump(GameStage.getInstance().getBoard()));
    }

    @Test
    void unfinishedRunSurvivesPauseAndANewLoad() throws InterruptedException {
        GdxTestSupport.tapButton(1);
        GdxTestSupport.frames(game, 4);
        int[][] board = types();
        GameContext.saveState.timeRecord.score = 120;
        // The window closed or the app left in the middle of the run.
        game.pause();

        // Only pause wrote the run here, so the score and board read back show that pausing saves
        // it.
        game = GdxTestSupport.restart();
        assertEquals(120, GameContext.saveState.timeRecord.score);
        GdxTestSupport.tapButton(1);
        GdxTestSupport.frames(game, 4);
        assertArrayEquals(board, types(), ClassicPlayTest.dump(GameStage.getInstance().getBoard()));
    }

    @Test
    void saveThatCannotBeReadStartsFresh() {
        GameContext.saveState.recordResult(1, 3, 4000);
        // Overwrites the stored state with text that load cannot parse; the result recorded just
        // before must be lost too.
        GdxTestSupport.preferences.put("state", "0123456789abcdef");
        SaveState.load();
        assertTrue(GameContext.saveState.fresh);
        assertEquals(0, GameContext.saveState.bestMoves[0]);
    }
}
