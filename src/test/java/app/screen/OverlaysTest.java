/*
 * Walks the overlays and screens around play by tapping numbered buttons through GdxTestSupport
 * and advancing frames: pause and resume, restart with a confirmation, a settings toggle, the
 * dated leaderboard, the hammer booster and back-key navigation. active reads the stage on top of
 * the game screen, which is how each test tells which overlay shows. Saved values are checked by
 * calling SaveState.load and reading GameContext.saveState again.
 */
package app.screen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.GdxTestSupport;
import app.core.GameScreen;
import app.core.InputSwitchScreen;
import app.core.TitleScreen;
import app.data.SaveState;
import app.game.GameContext;
import app.input.DateUtil;
import game.board.LevelRules;

class OverlaysTest {
    private GameContext game;

    @BeforeEach
    void start() throws InterruptedException {
        game = GdxTestSupport.startToTitle();
    }

    private Stage active() {
        return game.getGameScreen().getActiveStage();
    }

    /** The title's Classic button, then frames until play starts. */
    private void playClassic() {
        GdxTestSupport.tapButton(1);
        GdxTestSupport.frames(game, 4);
    }

    @Test
    void pauseThenResumeReturnsToPlay() {
        playClassic();
        GdxTestSupport.tapButton(0);
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(PauseOverlay.class, active());
        // This button closes the pause overlay and returns to play.
        GdxTestSupport.tapButton(4096);
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(GameStage.class, active());
    }

    @Test
    void restartAsksWhenThereIsAScoreThenRestarts() {
        playClassic();
        // A nonzero score is what makes restart ask first.
        GameContext.saveState.timeRecord.score = 500;
        GdxTestSupport.tapButton(0);
        GdxTestSupport.frames(game, 0.5f);
        GdxTestSupport.tapButton(4097);
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(PauseOverlay.class, active(), "asks first");
        assertEquals(500, GameContext.saveState.timeRecord.score);
        // Confirming restarts the run, and its score goes back to 0.
        GdxTestSupport.tapButton(0);
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(GameStage.class, active());
        assertEquals(0, GameContext.saveState.timeRecord.score);
    }

    @Test
    void settingsToggleSurvivesASaveAndALoad() {
        assertTrue(GameContext.saveState.soundOn);
        GdxTestSupport.tapButton(18);
        GdxTestSupport.frames(game, 0.5f);
        Stage settings = (Stage) GdxTestSupport.inputProcessor;
        Actor toggle = GdxTestSupport.find(settings.getRoot(), a -> a instanceof SettingsPanel.ToggleButton);
        // Aims 10 units inside the toggle, converted to stage coordinates so the drag lands on it.
        Vector2 p = toggle.localToStageCoordinates(new Vector2(10, 10));
        GdxTestSupport.drag(p.x, p.y, p.x, p.y);
        assertFalse(GameContext.saveState.soundOn);
        // Loading again shows the toggle was saved at once and that only sound changed.
        SaveState.load();
        assertFalse(GameContext.saveState.soundOn);
        assertTrue(GameContext.saveState.musicOn);
    }

    @Test
    void leaderboardKeepsTimeScoresHighestFirstWithTheirDates() {
        for (int score : new int[] {300, 900, 500}) {
            GameContext.saveState.setMode(LevelRules.GameMode.Time);
            GameContext.saveState.timeRecord.score = score;
            GameContext.saveState.markComplete();
            // Clearing between entries starts each run afresh, so three separate rows are
            // recorded.
            GameContext.saveState.timeRecord.clear();
        }
        SaveState.load();
        SaveState.ScoreRow[] rows = GameContext.saveState.getScores(LevelRules.GameMode.Time);
        assertEquals(900, rows[0].score);
        assertEquals(500, rows[1].score);
        assertEquals(300, rows[2].score);
        // Only three scores were recorded, so the fourth row is null.
        assertNull(rows[3]);
        Calendar today = Calendar.getInstance();
        // owner holds the date, read back with DateUtil; Calendar.MONTH is compared as it stands.
        assertEquals(today.get(Calendar.YEAR), DateUtil.getYear(rows[0].owner));
        assertEquals(today.get(Calendar.MONTH), DateUtil.getMonth(rows[0].owner));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), DateUtil.getDay(rows[0].owner));
    }

    @Test
    void heldHammerIsSpentOnTheCellItHits() {
        // booksXP is the count the held hammer spends: 1 here and 0 after the hit.
        GameContext.saveState.booksXP = 1;
        GameContext.instance.prepareClassic();
        // Loads level 5 and starts it in Arcade mode directly, without the level menu.
        app.data.GameLevel.loadLevel(5);
        GameStage.getInstance().startLevel(LevelRules.GameMode.Arcade, true);
        GdxTestSupport.frames(game, 4);
        GdxTestSupport.tapButton(3);
        // A drag that starts and ends on cell (4,4) is the tap the held hammer is spent on.
        ClassicPlayTest.swap(GameStage.getInstance(), 4, 4, 4, 4);
        GdxTestSupport.frames(game, 1);
        assertEquals(0, GameContext.saveState.booksXP);
    }

    @Test
    void backKeyLeavesEachScreenWhereTheCodeSendsIt() {
        playClassic();
        GdxTestSupport.back();
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(PauseOverlay.class, active(), "back in play pauses");
        GdxTestSupport.tapButton(4112);
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(HelpScreen.class, GdxTestSupport.inputProcessor);
        GdxTestSupport.back();
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(GameScreen.class, game.getScreen(), "back from help returns to the game");
        assertInstanceOf(PauseOverlay.class, active());
        GdxTestSupport.tapButton(4114);
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(LeaderboardScreen.class, GdxTestSupport.inputProcessor);
        GdxTestSupport.back();
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(PauseOverlay.class, active(), "back from the leaderboard returns to the pause");
        GdxTestSupport.back();
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(GameStage.class, active(), "back on pause resumes");
        // A negative turn count ends the run within the frames below, raising the lose overlay.
        GameContext.saveState.timeRecord.turn = -100;
        GdxTestSupport.frames(game, 8);
        assertInstanceOf(LoseOverlay.class, active());
        GdxTestSupport.back();
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(TitleScreen.class, game.getScreen(), "back on the lose overlay leaves the game");

        GdxTestSupport.tapButton(2);
        GdxTestSupport.frames(game, 0.5f);
        // The assertions below treat the screen after this tap as a level list.
        GdxTestSupport.drag(240, 550, 240, 550);
        GdxTestSupport.frames(game, 0.5f);
        GdxTestSupport.back();
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(InputSwitchScreen.class, game.getScreen(), "level list back to world list");
        GdxTestSupport.back();
        GdxTestSupport.frames(game, 0.5f);
        assertInstanceOf(TitleScreen.class, game.getScreen(), "world list back to the title");
    }
}
