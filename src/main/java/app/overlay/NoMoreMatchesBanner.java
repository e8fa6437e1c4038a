/*
 * A single-image overlay that drops from above the screen, bounces, then scales up while it fades
 * out. The last action of its own sequence detaches it and passes the stored request id to the
 * game stage's no-solve handling. show resets position, scale and alpha because the previous run
 * ended at scale 2 and alpha 0.
 */
package app.overlay;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.screen.GameStage;
import app.ui.AtlasImage;

public class NoMoreMatchesBanner extends AtlasImage implements Runnable {
	private int requestId;
	
	public NoMoreMatchesBanner() {
		super(Assets.getPauseAtlas(), "no_more_matches");
		// A centered origin makes the closing scale-up grow around the middle of the image instead
		// of its corner.
		setOrigin(getWidth() / 2f, getHeight() / 2f);
		setTouchable(Touchable.disabled);
	}
	
	public void show(int requestId) {
		this.requestId = requestId;
		final GameStage gmStage = GameStage.getInstance();
		gmStage.addActor(this);
		clearActions();
		setPosition((480f - getWidth()) / 2f, 800f);
		setScale(1f);
		getColor().a = 1f;
		// Starting at y = 800, the drop of height / 2 + 345 and the bounces netting +20 leave the
		// image's center at y = 475.
		addAction(Actions.sequence(
				Actions.moveBy(0f, -(getHeight() / 2f + 345f), 0.5f, Interpolation.sineOut),
				Actions.moveBy(0f, 30f, 0.05f),
				Actions.moveBy(0f, -20f, 0.05f),
				Actions.moveBy(0f, 15f, 0.05f),
				Actions.moveBy(0f, -10f, 0.05f),
				Actions.moveBy(0f, 5f, 0.05f),
				Actions.delay(0.3f),
				Actions.parallel(
						Actions.scaleTo(2f, 2f, 0.1f),
						Actions.fadeOut(0.1f)
					),
				Actions.run(this)
			));
		SoundPlayer.playSound(SoundPlayer.SND_NO_MORE_MATCHES);
	}
	
	@Override
	public void run() {
		remove();
		final GameStage gmStage = GameStage.getInstance();
		gmStage.handleNoSolve(requestId);
	}
}
