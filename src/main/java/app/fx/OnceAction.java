/*
 * Runs run the first time act is called and then does nothing until restart clears done; act
 * returns true on every call, so the action finishes after one step.
 */
package app.fx;

import com.badlogic.gdx.scenes.scene2d.Action;

public abstract class OnceAction extends Action {

    protected boolean done;

    public abstract void run();

    @Override
    public boolean act(float delta) {
        if (!done) {
            run();
            done = true;
        }
        return true;
    }

    @Override
    public void restart() {
        done = false;
    }

}
