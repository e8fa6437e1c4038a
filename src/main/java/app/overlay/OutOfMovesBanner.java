/*
 * A single-image overlay that slides in from the right edge, jitters, holds, then exits left. Half
 * a second later it detaches and starts the stage's timeout step for the stored request id. The
 * callback is the end of the image's own action sequence, so clearing actions in show drops any
 * callback still pending from an earlier call.
 */
package app.overlay;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.screen.GameStage;
import app.ui.AtlasImage;

public class OutOfMovesBanner extends AtlasImage implements Runnable {
	private int requestId;
	
	public OutOfMovesBanner() {
		super(Assets.getPauseAtlas(), "out_of_moves");
		setTouchable(Touchable.disabled);
	}
	
	public void show(int requestId) {
		this.requestId = requestId;
		final GameStage gmStage = GameStage.getInstance();
		gmStage.addActor(this);
		clearActions();
		// The image is vertically centered on an 800-high stage. The entry move's -10 is cancelled
		// by the jitter's +20 - 15 + 5, so the left edge settles at (480 - width) / 2 and the
		// image is horizontally centered.
		setPosition(480f, (800f - getHeight()) / 2f);
		addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveBy((480f - getWidth()) / 2f - 10f - 480f, 0f, 0.2f, Interpolation.sine),
				Actions.moveBy(20f, 0f, 0.08f),
				Actions.moveBy(-15f, 0f, 0.08f),
				Actions.moveBy(5f, 0f, 0.08f),
				Actions.delay(0.8f),
				Actions.moveBy(-800f, 0f, 0.2f, Interpolation.sineIn),
				Actions.delay(0.5f),
				Actions.run(this)
			));
		SoundPlayer.playSound(SoundPlayer.SND_OUT_OF_MOVES);
	}
	
	@Override
	public void run() {
		remove();
		final GameStage gmStage = GameStage.getInstance();
		gmStage.beginTimeout(requestId);
	}
}
