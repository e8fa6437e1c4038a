package app.input;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import app.screen.GameStage;

/** The desktop's keyboard in play: back or Escape pauses, as the back key does. */
public class DesktopKeyListener extends InputListener {
    private final GameStage stage;

    public DesktopKeyListener(GameStage stage) {
        this.stage = stage;
    }

    @Override
    public boolean keyUp(InputEvent event, int keycode) {
        if (!InputUtil.isBackKey(keycode) || !stage.isActiveStage()) {
            return false;
        }
        stage.pause();
        return true;
    }
}
