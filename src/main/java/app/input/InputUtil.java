package app.input;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

/** Recognises the back key (Android's BACK or the desktop's ESCAPE) going up. */
public final class InputUtil {
    private InputUtil() {
    }

    public static boolean isBackKey(int keycode) {
        return keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE;
    }

    public static boolean isBackKey(Event event) {
        return event instanceof InputEvent && ((InputEvent) event).getType() == InputEvent.Type.keyUp
                && isBackKey(((InputEvent) event).getKeyCode());
    }
}
