package app.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.core.GameScreen;
import app.core.InputSwitchScreen;
import app.core.LoadingScreen;
import app.core.TitleScreen;
import app.data.SaveState;
import app.screen.HelpScreen;
import app.screen.LeaderboardScreen;
import app.screen.SettingsPanel;

/**
 * The game: loads the save and the assets, then shows the title. Screens opened from another are
 * kept in a history, so goBack returns to where each was opened; back on the title ends the game.
 */
public class GameContext extends Game {
    public static GameContext instance;
    public static SaveState saveState;

    public final PlatformServices platform;
    public final Audio audio = new Audio();
    public SpriteBatch batch;
    public OrthographicCamera camera;

    private final Array<Screen> history = new Array<Screen>();
    private TitleScreen titleScreen;
    private GameScreen gameScreen;
    private InputSwitchScreen arcadeScreen;
    private StageScreen helpScreen;
    private StageScreen optionsScreen;
    private StageScreen leaderboardScreen;

    public GameContext(PlatformServices platform) {
        this.platform = platform;
        instance = this;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 800);
        SaveState.load();
        Assets.ensureLoaded();
        Gdx.input.setCatchBackKey(true);
        setScreen(new LoadingScreen());
    }

    @Override
    public void render() {
        super.render();
        SoundPlayer.clearPlayed();
    }

    @Override
    public void pause() {
        super.pause();
        // Closing the window or leaving the app keeps the run where it is.
        SaveState.save();
        SoundPlayer.stopMusic();
    }

    @Override
    public void resume() {
        super.resume();
        SoundPlayer.resumeMusic();
    }

    @Override
    public void dispose() {
        super.dispose();
        Assets.dispose();
    }

    /** Shows the title with nothing to go back to; the other screens are made on first use. */
    public void showTitle() {
        if (titleScreen == null) {
            titleScreen = new TitleScreen();
        }
        history.clear();
        setScreen(titleScreen);
    }

    public GameScreen getGameScreen() {
        if (gameScreen == null) {
            gameScreen = new GameScreen();
        }
        return gameScreen;
    }

    /** Puts the game screen up, so that a level can start on it. */
    public void prepareClassic() {
        open(getGameScreen());
    }

    public void showArcade() {
        if (arcadeScreen == null) {
            arcadeScreen = new InputSwitchScreen();
        }
        open(arcadeScreen);
    }

    public void showHelp() {
        if (helpScreen == null) {
            helpScreen = new StageScreen(new HelpScreen());
        }
        open(helpScreen);
    }

    public void showOptions() {
        if (optionsScreen == null) {
            optionsScreen = new StageScreen(new SettingsPanel());
        }
        open(optionsScreen);
    }

    public void showLeaderboard() {
        if (leaderboardScreen == null) {
            leaderboardScreen = new StageScreen(new LeaderboardScreen());
        }
        open(leaderboardScreen);
    }

    private void open(Screen screen) {
        Screen current = getScreen();
        if (current == screen) {
            return;
        }
        // A screen already in the history is returned to, not stacked again.
        int index = history.indexOf(screen, true);
        if (index >= 0) {
            history.truncate(index);
        } else if (current != null) {
            history.add(current);
        }
        setScreen(screen);
    }

    /**
     * Leaves the current screen for the one it was opened from, answering whether it did; on the
     * title the game ends.
     */
    public boolean goBack() {
        if (history.size == 0) {
            Gdx.app.exit();
            return false;
        }
        setScreen(history.pop());
        return true;
    }

    /** Sound and music switches, kept in the save. */
    public static class Audio {
        private int mode;
        private int state;

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void stopAll() {
            SoundPlayer.stopMusic();
        }

        public void toggleMusic() {
            saveState.musicOn = !saveState.musicOn;
            SoundPlayer.restartMusic();
        }

        public void toggleSound() {
            saveState.soundOn = !saveState.soundOn;
        }
    }

    /** A stage shown as a screen of its own. */
    private static class StageScreen implements Screen {
        private final Stage stage;

        StageScreen(Stage stage) {
            this.stage = stage;
        }

        @Override
        public void render(float delta) {
            stage.act(delta);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            stage.draw();
        }

        @Override
        public void show() {
            Gdx.input.setInputProcessor(stage);
        }

        @Override
        public void hide() {
            Gdx.input.setInputProcessor(null);
        }

        @Override
        public void resize(int width, int height) {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
            stage.dispose();
        }
    }
}
