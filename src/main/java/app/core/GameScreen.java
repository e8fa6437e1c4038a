package app.core;

import java.util.Iterator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.quatador.helper.DoodleAds;

import app.data.GameLevel;
import app.data.SaveState;
import app.game.GameContext;
import app.game.Level;
import app.screen.GameStage;
import app.screen.LoseOverlay;
import app.screen.PauseOverlay;
import app.screen.StoreDialog;
import app.screen.TutorialStage;
import app.screen.WinDialog;
import game.board.LevelRules;

/**
 * stageStack always has menuStage at the bottom and at most one other stage above it. Every stage
 * in it is acted and drawn. Only the stage passed to switchStage receives input.
 */
public class GameScreen implements Screen {
    private int adCounter = 0;
    private int adCooldown = 0;
    GameStage menuStage = new GameStage(this);
    TutorialStage levelStage = new TutorialStage(this);
    LoseOverlay optionsStage = new LoseOverlay(this);
    PauseOverlay helpStage = new PauseOverlay(this);
    StoreDialog gameStage = new StoreDialog(this);
    private Array<Stage> stageStack = new Array(2);
    WinDialog shopStage = new WinDialog(this);

    public GameScreen() {
        this.stageStack.add(this.menuStage);
    }

    /**
     * Rebuilds the stack, so any previous overlay is dropped. menuStage is never pushed twice.
     */
    private void switchStage(Stage stage) {
        this.stageStack.clear();
        this.stageStack.add(this.menuStage);
        if (stage != this.menuStage) {
            this.stageStack.add(stage);
        }
        // Only the new stage gets input. When an overlay is shown, menuStage beneath it still
        // draws but ignores input.
        Gdx.input.setInputProcessor(stage);
        refreshAudio();
    }

    private void refreshAudio() {
        GameContext gameContext = GameContext.instance;
        gameContext.audio.setMode(2);
    }

    public void dismissPopup() {
        if (GameContext.instance.isPopupOpen()) {
            SaveState.save();
            GameContext.saveState.setMode(null);
        }
    }

    public void resetScreen() {
        GameContext gameContext = GameContext.instance;
        gameContext.goBack();
        SaveState.save();
        GameContext.saveState.setMode(null);
    }

    /**
     * Never empty, because menuStage is added in the constructor and on every switch.
     */
    public Stage getActiveStage() {
        return this.stageStack.peek();
    }

    public GameStage getMenuStage() {
        return this.menuStage;
    }

    public TutorialStage getLevelStage() {
        return this.levelStage;
    }

    public void dispose() {
        this.menuStage.dispose();
        this.helpStage.dispose();
        this.optionsStage.dispose();
        this.shopStage.dispose();
        this.levelStage.dispose();
        this.gameStage.dispose();
    }

    public void showMenu() {
        switchStage(this.menuStage);
    }

    public void showLevel() {
        switchStage(this.levelStage);
    }

    public void showOptions() {
        switchStage(this.optionsStage);
        this.optionsStage.refresh();
    }

    public void showHelp() {
        switchStage(this.helpStage);
        this.helpStage.layoutButtons();
    }

    public void showGame(Level level) {
        switchStage(this.gameStage);
        this.gameStage.bindLevel(level);
    }

    public void showShop() {
        switchStage(this.shopStage);
        this.shopStage.revealStars();
    }

    public void hide() {
        Gdx.input.setInputProcessor(null);
        GameContext.instance.audio.stopAll();
    }

    /**
     * Acts only when no overlay is open. It shows helpStage if the game has ended, or if the game
     * is timed with a Time limit.
     */
    public void pause() {
        if (getActiveStage() == this.menuStage) {
            if (GameContext.saveState.isTime()) {
                showHelp();
                return;
            }
            if (GameContext.saveState.isArcade()) {
                if (GameLevel.levelConfig.limitType == LevelRules.ScoreCalc.LimitType.Time) {
                    showHelp();
                }
            }
        }
    }

    // Shows an interstitial on every third call while the level is still running.
    public void maybeShowAd() {
        if (!GameLevel.levelEnded) {
            this.adCounter++;
            if (this.adCounter >= 3) {
                // Resetting the counter here makes interstitials appear on calls 3, 6 and 9. Calls
                // made after the level ends are not counted.
                this.adCounter = 0;
                this.adCooldown = 0;
                DoodleAds.showInterstitial();
            }
        }
    }

    public void render(float f) {
        // All stages act before the clear, and then all are drawn bottom first, so an overlay
        // paints over menuStage.
        Iterator it = this.stageStack.iterator();
        while (it.hasNext()) {
            ((Stage) it.next()).act(f);
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Iterator it2 = this.stageStack.iterator();
        while (it2.hasNext()) {
            ((Stage) it2.next()).draw();
        }
    }

    public void resize(int i, int i2) {
    }

    public void resume() {
    }

    public void show() {
        // Restores input to the top of the stack as it was before hide.
        Gdx.input.setInputProcessor(this.stageStack.peek());
        refreshAudio();
    }
}
