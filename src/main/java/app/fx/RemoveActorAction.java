/*
 * A pooled one-shot action that detaches its actor from the stage and then returns that actor to
 * the libGDX pool for its class.
 */
package app.fx;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pools;

public class RemoveActorAction extends OnceAction {

    public static RemoveActorAction obtain() {
        return Actions.action(RemoveActorAction.class);
    }

    @Override
    public void run() {
        actor.remove();
        Pools.free(actor);
    }
}
