/*
 * Builds the title menu on a single HUD stage and turns its events into game-level actions. The
 * screen listens on its own stage: handle splits events into button actions, matched by the
 * button's index, and input events, where only the back key counts. show gives the stage input and
 * starts the main music; hide takes input away and changes the audio state.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.game.GameContext;
import app.screen.ActionEvent;
import app.screen.ButtonFactory;
import app.screen.GameStage;
import app.screen.HudStage;
import app.ui.AtlasImage;
import app.ui.LabelButton;
import app.ui.RegionButton;
import app.input.InputUtil;
import game.board.LevelRules;

public class TitleScreen implements Screen, EventListener {
    private boolean enabled = true;
    HudStage stage;
    private AtlasImage titleImage;
    private LabelButton arcadeButton;
    private LabelButton classicButton;
    private LabelButton helpButton;
    private RegionButton settingsButton;

    public TitleScreen() {
        this.stage = new HudStage();
        this.stage.addListener(this);
        this.stage.setBackground(0);
        Group group = new Group();
        this.stage.addActor(group);
        // The group starts transparent, waits 0.2 seconds, then fades in over 1 second, so the
        // whole menu is fully visible after 1.2 seconds of stage time.
        group.addAction(Actions.sequence(Actions.alpha(0.0f), Actions.delay(0.2f), Actions.alpha(1.0f, 1.0f, Interpolation.fade)));
        TextureAtlas iconAtlas = Assets.getIconAtlas();
        this.titleImage = new AtlasImage(iconAtlas.findRegion("title"));
        this.titleImage.setPosition(0.0f, 475.0f);
        group.addActor(this.titleImage);
        // The first argument of each button is the index that handleButtonEvent switches on: 2 for
        // Arcade, 1 for Classic, 17 for Help and 18 for settings.
        this.arcadeButton = ButtonFactory.createCommonButtonAt(2, "Arcade", 380);
        group.addActor(this.arcadeButton);
        this.classicButton = ButtonFactory.createCommonButtonAt(1, "Classic", 290);
        group.addActor(this.classicButton);
        this.helpButton = ButtonFactory.createCommonButtonAt(17, "Help", 200);
        group.addActor(this.helpButton);
        this.settingsButton = ButtonFactory.createIconButtonAt(18, "btn_settings", 17, 100);
        group.addActor(this.settingsButton);
    }

    private boolean handleButtonEvent(ActionEvent action) {
        // Actions from any other actor are left unhandled and get no click sound.
        if (!(action.getTarget() instanceof RegionButton)) {
            return false;
        }
        SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
        // An index with no matching case still plays the sound and is still consumed below.
        switch (((RegionButton) action.getTarget()).index) {
            case 1:
                // The game screen is put back on gameStage before the classic level is prepared
                // and started.
                GameContext.instance.getGameScreen().showGame();
                GameContext.instance.prepareClassic();
                GameStage.getInstance().startLevel(LevelRules.GameMode.Time, false);
                break;
            case 2:
                GameContext.instance.showArcade();
                break;
            case 17:
                GameContext.instance.showHelp();
                break;
            case 18:
                GameContext.instance.showOptions();
                break;
            case 19:
                GameContext.instance.audio.toggleMusic();
                break;
            case 20:
                GameContext.instance.audio.toggleSound();
                break;
        }
        // Stopping the action and returning true marks it as handled, so it propagates no further.
        action.stop();
        return true;
    }

    private boolean handleInputEvent(InputEvent event) {
        // Any input event that is not the back key returns false, so the stage keeps processing it
        // normally.
        if (!InputUtil.isBackKey(event)) {
            return false;
        }
        GameContext.instance.goBack();
        return true;
    }

    public void dispose() {
        this.stage.dispose();
    }

    /**
     * Returns true only when one of the two handlers dealt with the event; other event types pass
     * through.
     */
    public boolean handle(Event event) {
        if (event instanceof ActionEvent) {
            return handleButtonEvent((ActionEvent) event);
        }
        if (event instanceof InputEvent) {
            return handleInputEvent((InputEvent) event);
        }
        return false;
    }

    public void hide() {
        Gdx.input.setInputProcessor(null);
        GameContext.instance.audio.setState(1);
    }

    public void pause() {
    }

    public void render(float delta) {
        // The stage acts before the clear and then draws, so each frame shows the state after this
        // tick's actions, including the fade.
        this.stage.act(delta);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.stage.draw();
    }

    public void resize(int width, int height) {
    }

    public void resume() {
    }

    public void show() {
        Gdx.input.setInputProcessor(this.stage);
        SoundPlayer.playMusic(SoundPlayer.MUS_MAIN);
        GameContext.instance.audio.setMode(2);
    }
}
