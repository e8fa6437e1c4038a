package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.assets.SoundPlayer;
import app.game.GameContext;
import ui.levelselect.ArcadeLevelList;
import ui.levelselect.WorldListScreen;

/**
 * Holds two stages of which exactly one is active. Only the active one acts, draws and gets input.
 * It starts on uiStage.
 */
public class InputSwitchScreen implements Screen {
    private Stage activeStage;
    WorldListScreen uiStage;
    ArcadeLevelList inputLayer;

    public InputSwitchScreen() {
        ArcadeLevelList levelList = new ArcadeLevelList(this);
        this.inputLayer = levelList;
        this.uiStage = new WorldListScreen(this);
        this.activeStage = this.uiStage;
    }

    /**
     * On uiStage this leaves the screen through goBack. From inputLayer it returns to uiStage.
     * Either way the stage being left has its scroll reset first.
     */
    public void toggleStage() {
        if (this.activeStage == this.uiStage) {
            this.uiStage.resetScroll();
            GameContext.instance.goBack();
            return;
        }
        this.inputLayer.resetScroll();
        this.activeStage = this.uiStage;
        Gdx.input.setInputProcessor(this.uiStage);
    }

    public void openInputLayer(int i) {
        // The world is set before the layer becomes active, so its first act and draw already use
        // it.
        this.inputLayer.setWorld(i);
        this.activeStage = this.inputLayer;
        Gdx.input.setInputProcessor(this.inputLayer);
    }

    public void dispose() {
        this.uiStage.dispose();
        this.inputLayer.dispose();
    }

    public void hide() {
        // Clears the input processor so neither stage takes input while another screen is shown.
        Gdx.input.setInputProcessor(null);
    }

    public void pause() {
    }

    public void render(float f) {
        this.activeStage.act(f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.activeStage.draw();
    }

    public void resize(int i, int i2) {
    }

    public void resume() {
    }

    public void show() {
        // Gives input back to whichever stage was active when the screen was hidden.
        Gdx.input.setInputProcessor(this.activeStage);
        SoundPlayer.playMusic(0);
    }
}
