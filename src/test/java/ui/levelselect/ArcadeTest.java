/*
 * Drives the game from the title screen the way a player would, then reads the results from static
 * state in GameLevel, GameContext.saveState and the GameStage singleton. A tap is a drag that
 * starts and ends at one point, followed by a number of rendered frames. playLevel first records
 * results for the earlier levels, then opens world 1 and touches the level's row. Each test
 * restarts at the title in start. Some tests skip the menus or set level counters directly to
 * force a win or a loss.
 */
package ui.levelselect;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.GdxTestSupport;
import app.core.GameScreen;
import app.core.InputSwitchScreen;
import app.data.GameLevel;
import app.game.GameContext;
import app.screen.ClassicPlayTest;
import app.screen.GameStage;
import app.screen.LoseOverlay;
import app.screen.TutorialStage;
import app.screen.WinDialog;
import game.board.LevelRules;

class ArcadeTest {
    private GameContext game;

    @BeforeEach
    void start() throws InterruptedException {
        game = GdxTestSupport.startToTitle();
    }

    /** Title's Arcade button, then world 1. */
    private void openWorldOne() {
        // Start and end points are equal, so each drag is a tap; one frame runs between the two
        // taps.
        GdxTestSupport.drag(240, 415, 240, 415);
        GdxTestSupport.frames(game, 1);
        GdxTestSupport.drag(240, 550, 240, 550);
        GdxTestSupport.frames(game, 1);
    }

    /** Touches the row of level id (1..6) in world 1's list. */
    private void touchLevel(int id) {
        // Rows are 69 apart, counting down from y 593: level 1 is touched at 593, level 2 at 524
        // and level 6 at 248.
        float y = 593 - (id - 1) * 69;
        GdxTestSupport.drag(240, y, 240, y);
    }

    /** Opens level id from world 1's list, levels before it finished with one star. */
    private void playLevel(int id) {
        // Records results for levels 1 to id - 1 only, so level 1 opens with nothing recorded and
        // level 5 with four results.
        for (int i = 1; i < id; i++) {
            GameContext.saveState.recordResult(i, 1, 100);
        }
        openWorldOne();
        touchLevel(id);
        GdxTestSupport.frames(game, 4);
    }

    @Test
    void unlockedLevelStartsAndLockedOneDoesNot() {
        openWorldOne();
        touchLevel(2);
        // Nothing is recorded yet, so level 2 is locked and the touch leaves the list screen in
        // place.
        GdxTestSupport.frames(game, 1);
        assertInstanceOf(InputSwitchScreen.class, game.getScreen());
        touchLevel(1);
        GdxTestSupport.frames(game, 1);
        assertInstanceOf(GameScreen.class, game.getScreen());
        assertEquals(1, GameLevel.levelNumber);
    }

    @Test
    void tutorialStepAdvancesOnItsSwap() {
        playLevel(1);
        GameStage stage = GameStage.getInstance();
        assertInstanceOf(TutorialStage.class, game.getGameScreen().getActiveStage());
        GdxTestSupport.frames(game, 2);
        // The lesson's column, not reshuffled by a line among the board's random gems.
        assertEquals("0030", typesInColumn(stage, 7, 1, 4), ClassicPlayTest.dump(stage.getBoard()));
        ClassicPlayTest.swap(stage, 7, 3, 7, 4);
        GdxTestSupport.frames(game, 5);
        // The next step is shown until a touch; then the tutorial ends and play goes on.
        GdxTestSupport.drag(240, 400, 240, 400);
        GdxTestSupport.frames(game, 2);
        // The GameStage instance fetched before the swap is active again, so the tutorial stage no
        // longer is.
        assertSame(stage, game.getGameScreen().getActiveStage());
    }

    @Test
    void level3sGuidedSwapMakesItsLineOfFive() {
        playLevel(3);
        GameStage stage = GameStage.getInstance();
        GdxTestSupport.frames(game, 2);
        ClassicPlayTest.swap(stage, 2, 3, 3, 3);
        GdxTestSupport.frames(game, 2);
        // The line of five leaves a hyper gem, and the next step shows it.
        assertEquals(4, stage.getBoard().cellAt(3, 1).getProp().getKind(), ClassicPlayTest.dump(stage.getBoard()));
        // Unlike level 1 after its final touch, the tutorial stage is still active after this
        // move.
        assertInstanceOf(TutorialStage.class, game.getGameScreen().getActiveStage());
    }

    @Test
    void tutorialLevelsHaveTheTypesTheirTutorialsName() {
        // Reads only the level specs, so it needs no touches or frames.
        assertEquals(LevelRules.ScoreCalc.LevelType.MovesScore, LevelRules.ScoreCalc.specOf(1));
        assertEquals(LevelRules.ScoreCalc.GoalType.Flip, LevelRules.ScoreCalc.specOf(4).goalType);
        assertEquals(LevelRules.ScoreCalc.GoalType.Object, LevelRules.ScoreCalc.specOf(10).goalType);
        assertEquals(LevelRules.ScoreCalc.LevelType.TimeFlip, LevelRules.ScoreCalc.specOf(19));
    }

    /**
     * Joins the type of each cell in column col from fromRow to toRow inclusive, so rows 1 to 4
     * give four values, such as 0030.
     */
    private static String typesInColumn(GameStage stage, int col, int fromRow, int toRow) {
        StringBuilder types = new StringBuilder();
        for (int row = fromRow; row <= toRow; row++) {
            types.append(stage.getBoard().cellAt(col, row).getProp().getType());
        }
        return types.toString();
    }

    @Test
    void eachSwapThatMakesALineCostsOneMove() throws InterruptedException {
        // Level 1's line of three, made by dragging either of its two gems onto the other.
        for (int[] swap : new int[][] {{7, 3, 7, 4}, {7, 4, 7, 3}}) {
            // Restarts at the title for each direction, so the second swap plays on a newly opened
            // level 1.
            game = GdxTestSupport.startToTitle();
            playLevel(1);
            GdxTestSupport.frames(game, 2);
            // Read two frames after opening, just before the swap, so the difference measures that
            // swap alone.
            int moves = GameLevel.movesLeft;
            ClassicPlayTest.swap(GameStage.getInstance(), swap[0], swap[1], swap[2], swap[3]);
            GdxTestSupport.frames(game, 1);
            assertEquals(moves - 1, GameLevel.movesLeft, swap[1] + " to " + swap[3]);
        }
    }

    @Test
    void eachGoalMetWinsRecordsStarsAndUnlocksTheNextLevel() {
        // Level 5 is opened through the menus; levels 6 and 7 are loaded straight into the stage
        // below, each after the previous win.
        playLevel(5);
        for (int id = 5; id <= 7; id++) {
            if (id > 5) {
                GameContext.instance.prepareClassic();
                GameLevel.loadLevel(id);
                GameStage.getInstance().startLevel(LevelRules.GameMode.Arcade, true);
                GdxTestSupport.frames(game, 4);
            }
            assertSame(GameStage.getInstance(), game.getGameScreen().getActiveStage());
            // The arrays are indexed from 0 by level: bestMoves[id - 1] holds this level's stars
            // and unlockedLevels[id] the next level's flag, so for id 5, index 5 is level 6.
            assertEquals(0, GameContext.saveState.bestMoves[id - 1]);
            assertEquals(0, GameContext.saveState.unlockedLevels[id]);
            // Only Flip, Object and Score set counters; any other goal type falls through with
            // none set.
            switch (GameLevel.levelConfig.goalType) {
                case Flip:
                    GameLevel.flipped = GameLevel.flipGoal;
                    break;
                case Object:
                    GameLevel.objectsA = GameLevel.objectGoalA;
                    GameLevel.objectsB = GameLevel.objectGoalB;
                    break;
                case Score:
                    // A score level plays on to its last move, then counts as won.
                    GameLevel.score = GameLevel.scoreGoal;
                    GameLevel.movesLeft = 0;
                    break;
            }
            // Leftover moves turn into specials that fire one by one: up to about 20 s.
            for (int s = 0; s < 60 && !(game.getGameScreen().getActiveStage() instanceof WinDialog); s++) {
                GdxTestSupport.frames(game, 1);
            }
            assertInstanceOf(WinDialog.class, game.getGameScreen().getActiveStage(), "level " + id);
            assertTrue(GameContext.saveState.bestMoves[id - 1] > 0, "stars of level " + id);
            assertEquals(1, GameContext.saveState.unlockedLevels[id], "level after " + id);
        }
    }

    @Test
    void runningOutOfMovesLoses() {
        // Level 5 opens with four earlier results recorded; with zero moves and no goal counter
        // set, the lose overlay must be active within eight frames.
        playLevel(5);
        GameLevel.movesLeft = 0;
        GdxTestSupport.frames(game, 8);
        assertInstanceOf(LoseOverlay.class, game.getGameScreen().getActiveStage());
    }
}
