/*
 * A pooled one-shot action that plays one sound by id on its first act. delayedSound wraps it in a
 * delay action, so the sound plays only after the given number of seconds has passed.
 */
package app.fx;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.assets.SoundPlayer;

public class SoundAction extends OnceAction {

    public static Action delayedSound(int soundId, float delay) {
        return Actions.delay(delay, soundAction(soundId));
    }

    public static SoundAction soundAction(int soundId) {
        SoundAction action = Actions.action(SoundAction.class);
        action.soundId = soundId;
        return action;
    }

    private int soundId;

    @Override
    public void run() {
        SoundPlayer.playSound(soundId);
    }

}
