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
 * It starts on worldList.
 */
public class InputSwitchScreen implements Screen {
    private Stage activeStage;
    WorldListScreen worldList;
    ArcadeLevelList levelList;

    public InputSwitchScreen() {
        this.levelList = new ArcadeLevelList(this);
        this.worldList = new WorldListScreen(this);
        this.activeStage = this.worldList;
    }

    /**
     * On worldList this leaves the screen through goBack. From levelList it returns to worldList.
     * Either way the stage being left has its scroll reset first.
     */
    public void goBack() {
        if (this.activeStage == this.worldList) {
            this.worldList.resetScroll();
            GameContext.instance.goBack();
            return;
        }
        this.levelList.resetScroll();
        this.activeStage = this.worldList;
        Gdx.input.setInputProcessor(this.worldList);
    }

    public void openWorld(int world) {
        // The world is set before the layer becomes active, so its first act and draw already use
        // it.
        this.levelList.setWorld(world);
        this.activeStage = this.levelList;
        Gdx.input.setInputProcessor(this.levelList);
    }

    public void dispose() {
        this.worldList.dispose();
        this.levelList.dispose();
    }

    public void hide() {
        // Clears the input processor so neither stage takes input while another screen is shown.
        Gdx.input.setInputProcessor(null);
    }

    public void pause() {
    }

    public void render(float delta) {
        this.activeStage.act(delta);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.activeStage.draw();
    }

    public void resize(int width, int height) {
    }

    public void resume() {
    }

    public void show() {
        // Gives input back to whichever stage was active when the screen was hidden.
        Gdx.input.setInputProcessor(this.activeStage);
        SoundPlayer.playMusic(SoundPlayer.MUS_MAIN);
    }
}
