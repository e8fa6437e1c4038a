/*
 * Turns each click into an ActionEvent fired from the actor that owns the listener. The event is
 * taken from a pool and freed as soon as fire returns, so listeners must not keep it. isPressed
 * and isTouchEnabled expose the state RegionButton uses to choose its image.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;
import app.screen.ActionEvent;

// Actor that emits an action event when clicked
public class PressableActor extends Actor
{
	protected final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			ActionEvent actionEvent = Pools.obtain(ActionEvent.class);
			event.getListenerActor().fire(actionEvent);
			Pools.free(actionEvent);
		}
	};

	public PressableActor() {
		addListener(clickListener);
	}

	public boolean isTouchEnabled() {
		return getTouchable() == Touchable.enabled;
	}

	public boolean isPressed() {
		return clickListener.isPressed();
	}
}
