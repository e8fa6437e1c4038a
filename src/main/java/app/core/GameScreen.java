package app.core;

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
 * stageStack always has gameStage at the bottom and at most one other stage above it. Every stage
 * in it is acted and drawn. Only the stage passed to switchStage receives input.
 */
public class GameScreen implements Screen {
    private int adCounter = 0;
    private int adCooldown = 0;
    GameStage gameStage = new GameStage(this);
    TutorialStage tutorialStage = new TutorialStage(this);
    LoseOverlay loseOverlay = new LoseOverlay(this);
    PauseOverlay pauseOverlay = new PauseOverlay(this);
    StoreDialog storeDialog = new StoreDialog(this);
    private Array<Stage> stageStack = new Array<Stage>(2);
    WinDialog winDialog = new WinDialog(this);

    public GameScreen() {
        this.stageStack.add(this.gameStage);
    }

    /**
     * Rebuilds the stack, so any previous overlay is dropped. gameStage is never pushed twice.
     */
    private void switchStage(Stage stage) {
        this.stageStack.clear();
        this.stageStack.add(this.gameStage);
        if (stage != this.gameStage) {
            this.stageStack.add(stage);
        }
        // Only the new stage gets input. When an overlay is shown, gameStage beneath it still
        // draws but ignores input.
        Gdx.input.setInputProcessor(stage);
        refreshAudio();
    }

    private void refreshAudio() {
        GameContext.instance.audio.setMode(2);
    }

    public void dismissPopup() {
        if (GameContext.instance.goBack()) {
            SaveState.save();
            GameContext.saveState.setMode(null);
        }
    }

    public void resetScreen() {
        GameContext.instance.goBack();
        SaveState.save();
        GameContext.saveState.setMode(null);
    }

    /**
     * Never empty, because gameStage is added in the constructor and on every switch.
     */
    public Stage getActiveStage() {
        return this.stageStack.peek();
    }

    public GameStage getGameStage() {
        return this.gameStage;
    }

    public TutorialStage getTutorialStage() {
        return this.tutorialStage;
    }

    public void dispose() {
        this.gameStage.dispose();
        this.pauseOverlay.dispose();
        this.loseOverlay.dispose();
        this.winDialog.dispose();
        this.tutorialStage.dispose();
        this.storeDialog.dispose();
    }

    public void showGame() {
        switchStage(this.gameStage);
    }

    public void showTutorial() {
        switchStage(this.tutorialStage);
    }

    public void showLose() {
        switchStage(this.loseOverlay);
        this.loseOverlay.refresh();
    }

    public void showPause() {
        switchStage(this.pauseOverlay);
        this.pauseOverlay.layoutButtons();
    }

    public void showStore(Level level) {
        switchStage(this.storeDialog);
        this.storeDialog.bindLevel(level);
    }

    public void showWin() {
        switchStage(this.winDialog);
        this.winDialog.revealStars();
    }

    public void hide() {
        Gdx.input.setInputProcessor(null);
        GameContext.instance.audio.stopAll();
    }

    /**
     * Acts only when no overlay is open. It shows pauseOverlay if the game has ended, or if the
     * game is timed with a Time limit.
     */
    public void pause() {
        if (getActiveStage() == this.gameStage) {
            if (GameContext.saveState.isTime()) {
                showPause();
                return;
            }
            if (GameContext.saveState.isArcade()) {
                if (GameLevel.levelConfig.limitType == LevelRules.ScoreCalc.LimitType.Time) {
                    showPause();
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

    public void render(float delta) {
        // All stages act before the clear, and then all are drawn bottom first, so an overlay
        // paints over gameStage.
        for (Stage stage : this.stageStack) {
            stage.act(delta);
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        for (Stage stage : this.stageStack) {
            stage.draw();
        }
    }

    public void resize(int width, int height) {
    }

    public void resume() {
    }

    public void show() {
        // Restores input to the top of the stack as it was before hide.
        Gdx.input.setInputProcessor(this.stageStack.peek());
        refreshAudio();
    }
}
